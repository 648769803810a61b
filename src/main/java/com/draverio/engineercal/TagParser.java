/*
 * Walks a tag-marked string token by token through a three-state machine: modeStart reads the text
 * between '<' and '>', modeTag returns the text up to the next tag and skips that tag, and
 * modeText returns the text up to the next tag and leaves that tag to be read. Each nextToken call
 * advances pos, so callers loop until atEnd.
 */
package com.draverio.engineercal;

class TagParser
{
	final EquationRenderer owner;
	int state;
	final int modeStart;
	final int modeTag;
	final int modeText;
	String source;
	int pos;		// source안의 현재 위치.
	
	TagParser(EquationRenderer owner, String source)
	{
		this.owner = owner;
		this.modeStart = 0;
		this.modeTag = 1;
		this.modeText = 2;
		this.source = source;
		this.pos = 0;
		this.state = this.modeStart;
	}
	
	boolean atEnd()
	{
		return this.pos>=this.source.length();
	}
	
	// 다음 토큰을 얻어낸다.
	String nextToken()
	{
		String token = "";
		String firstChar = "";
		int i;
		
		if (this.state==this.modeStart)
		{
			// Precondition: a '<' and a '>' must follow pos. indexOf returns -1 otherwise, and
			// substring throws. firstChar is the first character after '<', and "/" there marks a
			// closing tag.
			i = this.source.indexOf("<", this.pos);
			firstChar = this.source.substring(i+1, i+2);
			int j = this.source.indexOf(">", this.pos);
			// Closing tags keep their slash, so "</1>" yields "/1".
			token = this.source.substring(i+"<".length(), j);
			this.pos = j + ">".length();
		}
		else if (this.state==this.modeTag)
		{
			i = this.source.indexOf("<", this.pos);
			token = this.source.substring(this.pos, i);
			i = this.source.indexOf(">", i);
			this.pos = i+1;
			
			this.state = this.modeStart;
			return token;
		}
		else if (this.state==this.modeText)
		{
			i = this.source.indexOf("<", this.pos);
			token = this.source.substring(this.pos, i);
			// pos stays on '<' so the next call returns the closing tag, such as "/40".
			this.pos = i;

			this.state = this.modeStart;
			return token;
		}

		// Opening tags "0" to "4" enter modeTag: "<1>ab</1>" gives "1", then "ab", with pos past
		// "</1>".
		if (firstChar.compareTo("/")==0 || !(token.compareTo("0")==0 || token.compareTo("1")==0 || token.compareTo("2")==0 || token.compareTo("3")==0 || token.compareTo("4")==0))
		{
			if (token.compareTo("40")==0)
			{
				this.state = this.modeText;
			}
			else
			{
				if (!(firstChar.compareTo("/")==0 || token.compareTo("line")==0))
				{
					// Opening tags other than "line" must be numbers, or valueOf throws
					// NumberFormatException.
					i = Integer.valueOf(token);
					
					// 연산자 태그는 내용을 건너뛴다.
					if (this.owner.isOperator(i) || this.owner.isConstantOrPercent(i))
					{
						i = this.source.indexOf("<", this.pos);
						this.source.substring(this.pos, i);
						i = this.source.indexOf(">", i);
						this.pos = i+1;
					}
				}
				
				this.state = this.modeStart;
			}
		}
		else
		{
			this.state = this.modeTag;
		}
		
		return token;
	}
}

package com.draverio.engineercal;

/*
 *
 * 단위변환의 클래스 정의와 변환함수
 *
 */

public class UnitTable
{
    /**
     * The array index is the unit number that convert, getCategory and getFormat take, and
     * position i of getUnitNames is unit i. The first constructor argument groups units into
     * categories: 0 angle, 1 length, 2 area, 3 volume, 4 mass, 5 time, 6 temperature. Units that
     * share a category also share a base, which is the entry whose to base and from base are both
     * "x".
     */
    UnitInfo units[] = new UnitInfo[48];

    UnitTable()
    {
        units[0] = new UnitInfo(2,
                "pyung",			// internal name
                "Pyoung",			// full name
                "%s py",			// format
                "3.305785124x",		// to base
                "x/3.305785124",	// from base
                "Pyoung");			// aliases
        units[1] = new UnitInfo(2,
                "square-meter",		// internal name
                "Square Meters",	// full name
                "%s m\u00b2",		// format
                "x",				// to base
                "x",				// from base
                "m\u00b2");		// aliases
        units[2] = new UnitInfo(2,
                "acre",				// internal name
                "Acres",			// full name
                "%s acres",			// format
                "4046.8564224x",	// to base
                "x/4046.8564224",	// from base
                "acre,acres");		// aliases
        units[3] = new UnitInfo(2,
                "hectare",			// internal name
                "Hectares",			// full name
                "%s ha",			// format
                "10000x",			// to base
                "x/10000",			// from base
                "hectare,hectares,ha");				// aliases
        units[4] = new UnitInfo(2,
                "square-centimeter",		// internal name
                "Square Centimeters",		// full name
                "%s cm\u00b2",				// format
                "0.0001x",					// to base
                "10000x",					// from base
                "cm\u00b2");				// aliases
        units[5] = new UnitInfo(2,
                "square-millimeter",		// internal name
                "Square Millimeters",		// full name
                "%s mm\u00b2",				// format
                "0.000001x",				// to base
                "1000000x",					// from base
                "mm\u00b2");					// aliases
        units[6] = new UnitInfo(1,
                "mile",					// internal name
                "Miles",				// full name
                "%s mi",				// format
                "1609.344x",			// to base
                "x/1609.344",			// from base
                "mile,miles,mi");		// aliases
        units[7] = new UnitInfo(1,
                "kilometer",				// internal name
                "Kilometers",				// full name
                "%s km",					// format
                "1000x",					// to base
                "x/1000",					// from base
                "kilometer,kilometers,km,kms");				// aliases
        units[8] = new UnitInfo(1,
                "yard",					// internal name
                "Yards",				// full name
                "%s yd",				// format
                "0.9144x",				// to base
                "x/0.9144",				// from base
                "yard,yards,yd");				// aliases
        units[9] = new UnitInfo(1,
                "meter",				// internal name
                "Meters",				// full name
                "%s m",					// format
                "x",					// to base
                "x",					// from base
                "meter,meters,m");		// aliases
        units[10] = new UnitInfo(1,
                "foot",				// internal name
                "Feet",				// full name
                "%s ft",			// format
                "0.3048x",			// to base
                "x/0.3048",			// from base
                "foot,feet,ft");	// aliases
        units[11] = new UnitInfo(1,
                "inch",				// internal name
                "Inches",			// full name
                "%s in",			// format
                "0.0254x",			// to base
                "x/0.0254",			// from base
                "inch,inches,in");	// aliases
        units[12] = new UnitInfo(1,
                "millimeter",				// internal name
                "Millimeters",				// full name
                "%s mm",					// format
                "x/1000",					// to base
                "1000x",					// from base
                "millimeter,millimeters,mm");					// aliases
        units[13] = new UnitInfo(1,
                "centimeter",				// internal name
                "Centimeters",				// full name
                "%s cm",					// format
                "x/100",					// to base
                "100x",						// from base
                "centimeter,centimeters,cm,cms");						// aliases
        units[14] = new UnitInfo(1,
                "micrometer",				// internal name
                "Micrometers",				// full name
                "%s \u03bcm",				// format
                "x/1000000",				// to base
                "1000000x",					// from base
                "micrometer,micrometers,um");// aliases
        units[15] = new UnitInfo(1,
                "nanometer",				// internal name
                "Nanometers",				// full name
                "%s nm",					// format
                "x/1000000000",				// to base
                "1000000000x",				// from base
                "nanometer,nanometers,nm");	// aliases
        units[16] = new UnitInfo(1,
                "lightyear",				// internal name
                "Light Years",				// full name
                "%s ly",					// format
                "9460730472580800x",		// to base
                "x/9460730472580800",		// from base
                "lightyear,lightyears,ly");			// aliases
        units[17] = new UnitInfo(1,
                "astronomical-unit",				// internal name
                "Astronomical Units",				// full name
                "%s au",							// format
                "149597870691x",					// to base
                "x/149597870691",					// from base
                "au");								// aliases
        units[18] = new UnitInfo(1,
                "cable",					// internal name
                "Cables",					// full name
                "%s cb",					// format
                "219.456x",					// to base
                "x/219.456",				// from base
                "cable,cables,cb");					// aliases
        units[19] = new UnitInfo(1,
                "parsec",					// internal name
                "Parsecs",					// full name
                "%s pc",					// format
                "30857000000000000x",		// to base
                "x/30857000000000000",		// from base
                "parsec,parsecs,pc");				// aliases
        units[20] = new UnitInfo(1,
                "nautical-mile",			// internal name
                "Nautical Miles",			// full name
                "%s nmi",					// format
                "1852x",					// to base
                "x/1852",					// from base
                "nmi");						// aliases
        units[21] = new UnitInfo(1,
                "fathom",					// internal name
                "Fathoms",					// full name
                "%s ftm",					// format
                "1.8288x",					// to base
                "x/1.8288",					// from base
                "fathom,fathoms,ftm");		// aliases
        units[22] = new UnitInfo(0,
                "degree",					// internal name
                "Degrees",					// full name
                "%s degrees",				// format
                "\u03c0*x/180",				// to base
                "180x/\u03c0",				// from base
                "deg");						// aliases
        units[23] = new UnitInfo(0,
                "radian",					// internal name
                "Radians",					// full name
                "%s radians",				// format
                "x",						// to base
                "x",						// from base
                "radian,radians,rad");		// aliases
        units[24] = new UnitInfo(0,
                "gradian",					// internal name
                "Gradians",					// full name
                "%s gradians",				// format
                "\u03c0*x/200",				// to base
                "200x/\u03c0",				// from base
                "gradian,gradians,grad");	// aliases
        // The base for volume is the litre (units[27] is "x"), so a cubic meter is 1000 of them.
        units[25] = new UnitInfo(3,
                "cubic-meter",						// internal name
                "Cubic Meters",						// full name
                "%s m\u00b3",						// format
                "1000x",							// to base
                "x/1000",							// from base
                "m\u00b3");							// aliases
        units[26] = new UnitInfo(3,
                "gallon",							// internal name
                "Gallons",							// full name
                "%s gal",							// format
                "3.785412x",						// to base
                "x/3.785412",						// from base
                "gallon,gallons,gal");				// aliases
        units[27] = new UnitInfo(3,
                "litre",							// internal name
                "Litres",							// full name
                "%s L",								// format
                "x",								// to base
                "x",								// from base
                "litre,litres,liter,liters,L");		// aliases
        units[28] = new UnitInfo(3,
                "quart",							// internal name
                "Quarts",							// full name
                "%s qt",							// format
                "0.9463529x",						// to base
                "x/0.9463529",						// from base
                "quart,quarts,qt");					// aliases
        units[29] = new UnitInfo(3,
                "pint",								// internal name
                "Pints",							// full name
                "%s pt",							// format
                "0.4731765x",						// to base
                "x/0.4731765",						// from base
                "pint,pints,pt");						// aliases
        units[30] = new UnitInfo(3,
                "millilitre",						// internal name
                "Millilitres",						// full name
                "%s mL",							// format
                "0.001x",							// to base
                "1000x",							// from base
                "millilitre,millilitres,milliliter,milliliters,mL,cm\u00b3");		// aliases
        units[31] = new UnitInfo(3,
                "microlitre",						// internal name
                "Microlitres",						// full name
                "%s \u03bcL",						// format
                "0.000001x",						// to base
                "1000000x",							// from base
                "mm\u00b3,\u03bcL,uL");				// aliases
        units[32] = new UnitInfo(4,
                "tonne",							// internal name
                "Tonnes",							// full name
                "%s T",								// format
                "1000x",							// to base
                "x/1000",							// from base
                "tonne,tonnes");					// aliases
        units[33] = new UnitInfo(4,
                "kilograms",							// internal name
                "Kilograms",							// full name
                "%s kg",								// format
                "x",								// to base
                "x",								// from base
                "kilogram,kilograms,kilogramme,kilogrammes,kg,kgs");			// aliases
        units[34] = new UnitInfo(4,
                "pound",							// internal name
                "Pounds",							// full name
                "%s lb",							// format
                "0.45359237x",						// to base
                "x/0.45359237",						// from base
                "pound,pounds,lb");						// aliases
        units[35] = new UnitInfo(4,
                "ounce",							// internal name
                "Ounces",							// full name
                "%s oz",							// format
                "0.02834952x",						// to base
                "x/0.02834952",						// from base
                "ounce,ounces,oz");					// aliases
        units[36] = new UnitInfo(4,
                "gram",								// internal name
                "Grams",							// full name
                "%s g",								// format
                "0.001x",							// to base
                "1000x",							// from base
                "gram,grams,gramme,grammes,g");		// aliases
        units[37] = new UnitInfo(5,
                "year",								// internal name
                "Years",							// full name
                "%s years",							// format
                "31557600x",						// to base
                "x/31557600",						// from base
                "year,years");							// aliases
        units[38] = new UnitInfo(5,
                "day",								// internal name
                "Days",								// full name
                "%s days",							// format
                "86400x",							// to base
                "x/86400",							// from base
                "day,days");							// aliases
        units[39] = new UnitInfo(5,
                "hour",								// internal name
                "Hours",							// full name
                "%s hours",							// format
                "3600x",							// to base
                "x/3600",							// from base
                "hour,hours");							// aliases
        units[40] = new UnitInfo(5,
                "minute",							// internal name
                "Minutes",							// full name
                "%s minutes",						// format
                "60x",								// to base
                "x/60",								// from base
                "minute,minutes");						// aliases
        units[41] = new UnitInfo(5,
                "second",						// internal name
                "Seconds",						// full name
                "%s s",							// format
                "x",							// to base
                "x",							// from base
                "second,seconds,s");						// aliases
        units[42] = new UnitInfo(5,
                "millisecond",						// internal name
                "Milliseconds",						// full name
                "%s ms",							// format
                "0.001x",							// to base
                "1000x",							// from base
                "millisecond,milliseconds,ms");						// aliases
        units[43] = new UnitInfo(5,
                "microsecond",						// internal name
                "Microseconds",						// full name
                "%s \u03bcs",						// format
                "0.000001x",						// to base
                "1000000x",							// from base
                "microsecond,microseconds,us,\u03bcs");		// aliases
        // Kelvin is the base for temperature. These expressions add as well as multiply, so they
        // depend on the strict left-to-right order of evaluate.
        units[44] = new UnitInfo(6,
                "degree-celcius",					// internal name
                "Celsius",							// full name
                "%s \u02daC",						// format
                "x+273.15",							// to base
                "x-273.15",							// from base
                "degC,\u02daC");					// aliases
        units[45] = new UnitInfo(6,
                "degree-farenheit",					// internal name
                "Farenheit",						// full name
                "%s \u02daF",						// format
                "(x+459.67)*5/9",					// to base
                "x*9/5-459.67",						// from base
                "degF,\u02daF");					// aliases
        units[46] = new UnitInfo(6,
                "degree-kelvin",			// internal name
                "Kelvin",					// full name
                "%s K",						// format
                "x",						// to base
                "x",						// from base
                "K");						// aliases
        units[47] = new UnitInfo(6,
                "degree-rankine",					// internal name
                "Rankine",							// full name
                "%s \u02daR",						// format
                "x*5/9",							// to base
                "x*9/5",							// from base
                "degR,\u02daR,\u02daRa");			// aliases
    }


/*
 *
 * 단위 번호로 값을 변환하는 함수
 * 변환하고자 하는 값을 double형으로 전달한다.
 * 변환된 값을 double형으로 돌려준다.
 *
 */
    double convert(int fromUnit, int toUnit, double value)
    {
        double baseValue = evaluate(units[fromUnit].toBase, value);
        return evaluate(units[toUnit].fromBase, baseValue);
    }

    /**
     * Evaluates a one-variable expression strictly left to right. There is no operator precedence,
     * and parentheses are skipped. An empty expression gives 0. Any other character makes the
     * result -1, which a caller cannot tell apart from a real result of -1.
     */
    double evaluate(String expr, double x)
    {
        double acc = 0;
        String str = "";
        char c;
        // The operator stays set until the next operator character, and 0 means multiply. Each
        // value is combined with acc using the operator set before it.
        int operator = 0;
        boolean firstvalue = true;

        for (int i = 0; i < expr.length(); i++)
        {
            c = expr.charAt(i);

            if (c=='*')
            {
                operator = 0;
            }
            else if (c=='/')
            {
                operator = 1;
            }
            else if (c=='+')
            {
                operator = 2;
            }
            else if (c=='-')
            {
                operator = 3;
            }
            else if (c=='x')
            {
                // An 'x' at the start, or after a digit or a parenthesis, means an implied
                // multiplication. This is how "10000x" works.
                if (i==0 || !isOperatorChar(expr.charAt(i-1)))
                    operator = 0;

                // The first value seeds acc instead of being combined with the starting 0.
                if (firstvalue)
                {
                    firstvalue = false;
                    acc = x;
                }
                else
                {
                    switch (operator)
                    {
                        case 0:
                            acc = acc*x;
                            break;
                        case 1:
                            acc = acc/x;
                            break;
                        case 2:
                            acc = acc + x;
                            break;
                        case 3:
                            acc = acc - x;
                            break;
                    }
                }
            }
            else if (c=='\u03c0')
            {
                if (i==0 || !isOperatorChar(expr.charAt(i-1)))
                    operator = 0;

                if (firstvalue)
                {
                    firstvalue = false;
                    acc = Math.PI;
                }
                else
                {
                    switch (operator)
                    {
                        case 0:
                            acc = acc*Math.PI;
                            break;
                        case 1:
                            acc = acc/Math.PI;
                            break;
                        case 2:
                            acc = acc + Math.PI;
                            break;
                        case 3:
                            acc = acc - Math.PI;
                            break;
                    }
                }
            }
            else if (c=='(' || c==')')	// 무시
            {

            }
            else if (isNumberChar(c))
            {
                // At the start of a number, a preceding non-operator such as ')' also implies
                // multiplication.
                if (str.length()==0)	// 수의 시작
                {
                    if (i==0 || !isOperatorChar(expr.charAt(i-1)))
                        operator = 0;
                }

                str = str + c;	// 문자 추가

                // The number ends at the last character or before a non-number character. A run
                // such as "1.2.3" makes Double.valueOf throw NumberFormatException.
                if (i==expr.length()-1 || !isNumberChar(expr.charAt(i+1)))	// 수의 끝
                {
                    double num = Double.valueOf(str);

                    if (firstvalue)
                    {
                        firstvalue = false;
                        acc = num;
                    }
                    else
                    {
                        switch (operator)
                        {
                            case 0:
                                // Multiplication and addition commute, so num*acc gives the same
                                // value as acc*num.
                                acc = num*acc;
                                break;
                            case 1:
                                acc = acc/num;
                                break;
                            case 2:
                                acc = num+acc;
                                break;
                            case 3:
                                acc = acc-num;
                                break;
                        }
                    }

                    // The buffer is reset so the next digit run starts a new number.
                    str = "";
                }
            }
            else	// 잘못된 형식
            {
                return -1;
            }
        }

        return acc;
    }

    boolean isNumberChar(char c)
    {
        if ((c >= '0' && c <= '9') || c=='.')
            return true;
        else
            return false;
    }

    /**
     * One name per unit, in table order, so a position in the result is a unit number.
     */
    String[] getUnitNames()
    {
        String[] names = new String[units.length];

        for (int i=0; i<units.length; i++)
        {
            names[i] = units[i].displayName;
        }

        return names;
    }

    /**
     * The argument is a unit index, not a category number. The result holds every unit in the same
     * category as that unit, in table order. The first pass counts them so the array can be sized
     * exactly.
     */
    String[] getNamesInSameCategory(int unitIndex)
    {
        int categorysize = 0;
        int i;
        int k;
        String[] names;

        // 범주 크기 구하기
        for (i=0; i<units.length; i++)
        {
            if (units[i].category == units[unitIndex].category)
            {
                categorysize++;
            }
        }

        // 범주 이름 배열을 채운다.
        k = 0;
        names = new String[categorysize];
        for (i=0; i<units.length; i++)
        {
            if (units[i].category == units[unitIndex].category)
            {
                names[k] = units[i].displayName;
                k++;
            }
        }

        return names;
    }

    /**
     * The argument is a category number. If no unit has that category, the result is 0, which is
     * the first area unit and not an error value.
     */
    int findFirstUnitOfCategory(int category)
    {
        for (int i=0; i<units.length; i++)
        {
            if (units[i].category==category)
                return i;
        }
        return 0;
    }

    boolean isOperatorChar(char c)
    {
        if (c=='-' || c=='+' || c=='*' || c=='/')
            return true;
        else
            return false;
    }

    int getCategory(int index)
    {
        return units[index].category;
    }

    String getFormat(int index)
    {
        return units[index].format;
    }

}

/*
 * Runs the main calculator screen. onCreate binds each keypad ColorButton to a listener, keeps the
 * equation being edited in the MyView display, and applies saved preferences to EquationRenderer's
 * static layout and colour settings. Pickers, the function save dialog, the function manager and
 * the settings screens are each started with startActivityForResult. Their returned extras come
 * back through onActivityResult by request code and change display.cursor, variableTable or the
 * stored function list held by functionManager. The static EquationRenderer flags for summation,
 * integral, derivative, equals and result are shared with the renderer, cleared by
 * resetCalculation and onCreate, and after each change refreshDisplay re-renders and redraws.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FrameActivity extends Activity{
	
	/**
	 * The activity itself, kept as a final Context so dialog builders and preference lookups can
	 * use it.
	 */
	final Context context = this;

	/**
	 * Created only on the first three launches, where it runs startupTask on a schedule.
	 */
	Timer timer;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. The settings
	 * screens use the literal code 4, which sits between these values.
	 */
	final int requestVariable=1;
	final int requestSaveFunction=2;
	final int requestAnswer=3;
	final int requestEditFunction=5;
	
	/**
	 * Labels indexed by the stored angle mode: 0 is DEG, 1 is RAD, 2 is GRAD. onCreate shows the
	 * entry for the saved mode on rightText.
	 */
	String angleUnits[] ={"DEG", "RAD", "GRAD"};
	/**
	 * Set to null by resetCalculation together with the other per-calculation state.
	 */
	EquationRenderer inputRow;
	ColorButton rightText;
	MyView display;
	EquationRenderer cursorBeforeInput;
	/**
	 * Set to true in onCreate and again by resetCalculation.
	 */
	boolean resultValid;
	/**
	 * Same list object as functionManager.history, taken right after functionManager is built in
	 * onCreate.
	 */
	private CalcHistory functionRepository;
	private CalcStorage functionManager;
	/**
	 * Same list object as historyStore.history.
	 */
	private CalcHistory historyRepository;
	HistoryStore historyStore;
	KeypadListener keypadListener = new KeypadListener();
	/**
	 * Names of the variables used in the current equation. Only the first count entries are live,
	 * and count also bounds the display.rowNodes entries that refreshDisplay renders.
	 */
	SlotBank variableTable;
	TimerTask startupTask;
	int cursorPositionBeforeInput;
	PanelSwitcher panelSwitcher;
	/**
	 * True only between choosing a function in the function manager and the save dialog returning.
	 * While it is true, openFunctionDialog prefills the entry at editFunctionIndex.
	 */
	boolean editingFunction;
	ColorButton diffTButton;
	ColorButton integralButton,sigmaSumButton,diffButton,absButton;
	ColorButton sigmaNButton,integralXButton;
	
	int unitConFrom, unitConTo;
	Spinner spinnerFrom,spinnerTo;
	String lastResult="0";
	 boolean skipUnitSelection=true;
	 String referenceSite="";
	 int panelDemoStep=0;
	 
	 UnitTable unitTable;
     /**
      * Index into functionManager.history.entries of the function being edited, set from the
      * "modActionIdx" extra in the requestEditFunction branch.
      */
     int editFunctionIndex;	

     /**
      * Built with this activity so the handler can act on the screen.
      */
     Handler handler = new MessageHandler(this);

	static void noOp(String s) {
		return;
	}
	
	// Collects the distinct names enclosed in <1>...</1> tags
	List extractTags(String s) {
		// Names are kept in first-seen order, and repeats are dropped by the contains check. For
		// "<1>a</1>+<1>b</1>*<1>a</1>" the result is [a, b].
		List tags = new ArrayList();
		final String openTag = "<1>";
		final String closeTag = "</1>";
		int i=s.indexOf(openTag, 0);
		int j=s.indexOf(closeTag, 0);
		// The loop stops as soon as either marker is missing after the last pair, so text after an
		// unclosed "<1>" is ignored.
		while(i>-1 && j>-1) {
			String tag = s.substring(i+openTag.length(), j);
			if (!tags.contains(tag))
				tags.add(tag);
			// The next search starts after the closing tag just used, and the next close is
			// searched after that open, so each pair is read once.
			i = s.indexOf(openTag, j+closeTag.length());
			j = s.indexOf(closeTag, i+openTag.length());
		}
		return tags;
	}
	
	void refreshDisplay() {
		// Clears the equals state so the redrawn equation is treated as being edited again.
		EquationRenderer.equalsPressed = false;
		display.equation.renderNodes(EquationRenderer.bigTextSize);
		// Only the first variableTable.count rows are rendered, and rows still null are skipped.
		if(variableTable.count>0)
			for(int i=0; i<variableTable.count; i++) {
				if (display.rowNodes[i]!=null)
					display.rowNodes[i].renderNodes(EquationRenderer.bigTextSize);
			}
		// Bounds are recomputed after every row is rendered, because the sizes come from the
		// rendered nodes.
		display.computeBounds();
		if(panelSwitcher!=null)
			if (panelSwitcher.getCurrentIndex()==1) {
				panelSwitcher.showPrevious();
			}
		// Requests a redraw with the new nodes and bounds.
		display.invalidate();
	}
	
	public void scaleTextSize(TextView view)
	{
		float textSize = view.getTextSize();
		Display dpy = this.getWindowManager().getDefaultDisplay();
		// Scales by the shorter screen side against a 320-pixel base. For a 480x800 screen the
		// scale is 480/320 = 1.5, so 20px text becomes 30px.
		float scale = Math.min(dpy.getWidth(), dpy.getHeight())/320.0f;
		// Pixel units are used because getTextSize already returns pixels, so no second density
		// conversion is applied.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize * scale);
	}
	
	/**
	 * Maps a colour name stored in preferences to an android.graphics.Color constant. Any name not
	 * listed, including an empty string, falls back to BLUE.
	 */
	int colorForName(String s) {
		if (s.compareTo("BLUE")==0)
			return Color.BLUE;
		else if (s.compareTo("CYAN")==0)
			return Color.CYAN;
		else if (s.compareTo("GRAY")==0)
			return Color.GRAY;
		else if (s.compareTo("GREEN")==0)
			return Color.GREEN;
		else if (s.compareTo("LTGRAY")==0)
			return Color.LTGRAY;
		else if (s.compareTo("MAGENTA")==0)
			return Color.MAGENTA;
		else if (s.compareTo("RED")==0)
			return Color.RED;
		else if (s.compareTo("WHITE")==0)
			return Color.WHITE;
		else if (s.compareTo("YELLOW")==0)
			return Color.YELLOW;
		else
			return Color.BLUE;
	}
	
	/**
	 * Builds the picker list as numbered extras "varName0".."varNameN-1" and
	 * "funName0".."funNameM-1". The counts are sent as strings in "varCount" and "funCount".
	 * Nothing opens while the variables are being entered.
	 */
	public void openHintList() {
		// The picker is refused while the display waits for variable values, and only a toast is
		// shown.
		if(!display.awaitingVariableInput)
		{
		Intent intent = new Intent(FrameActivity.this,HintListActivity.class);
		// j counts the extras written so far, so varName indices stay contiguous. With the
		// summation flag set and a table holding "X" and "A", the extras are X(0), Y(1), the
		// summation variable (2) and A(3), so varCount is "4".
		int i=0;
		int j=0;		
		// X and Y are always offered first, whether or not they are in variableTable.
		intent.putExtra(("varName"+j),"X");
		j++;
		intent.putExtra(("varName"+j),"Y");
		j++;
		
		// The bound variables of summation, integral and derivative are offered only after their
		// construct has been entered. These are the same three names that onActivityResult routes
		// to the dedicated insert methods.
		if (EquationRenderer.summationEntered){
			intent.putExtra(("varName"+j),"\u039D");
			j++;
		}
		if (EquationRenderer.integralEntered){
			intent.putExtra(("varName"+j),"x");
			j++;
		}
		if (EquationRenderer.derivativeEntered){
			intent.putExtra(("varName"+j),"t");
			j++;
		}
		for (i=0;i<variableTable.count;i++){
			// X and Y are skipped here because they were already written above.
			if(variableTable.names[i].compareTo("X")!=0 && variableTable.names[i].compareTo("Y")!=0 )
			{
			intent.putExtra(("varName"+j),variableTable.names[i]);
			j++;
			}
		}
		intent.putExtra("varCount",""+j);
		// list the saved functions
		functionManager.loadInternal();
		// j is reused from zero so the function extras are numbered separately from the variables.
		j=0;
		
		// moveToFirst returning false means no functions are stored, and funCount is then "0".
		if(functionManager.history.moveToFirst()){
			functionManager.history.current().getName();
			do {
				intent.putExtra(("funName"+j),functionManager.history.current().getName());
				intent.putExtra(("funDescript"+j),functionManager.history.current().getDescript());
				j++;
			} while (functionManager.history.moveForward());
		}
		
		intent.putExtra("funCount",""+j);
		// The choice comes back through the requestVariable case of onActivityResult.
		startActivityForResult(intent,requestVariable);
		}
		else
			Toast.makeText(FrameActivity.this,"Not allowed !!",Toast.LENGTH_SHORT).show();
	}
	
	public void openFunctionDialog()
	{
		
		// Refused while variable values are being entered, the same as openHintList.
		if(display.awaitingVariableInput)
			Toast.makeText(FrameActivity.this,"Not allowed !!",Toast.LENGTH_SHORT).show();
		else
		{
		// A new function is offered with empty fields and actionModify "0". The picked entry's
		// text is prefilled only while editingFunction is set.
		if(!editingFunction)
		{
		Intent intent = new Intent(FrameActivity.this,Functiondialog.class);
		intent.putExtra("funName","");
		intent.putExtra("funDescript","");
		intent.putExtra("actionModify","0");
		startActivityForResult(intent,requestSaveFunction);
		}
		else
		{
		Intent intent = new Intent(FrameActivity.this,Functiondialog.class);
		// Reads the entry at editFunctionIndex from the list loaded when the function manager
		// returned. The index was taken from that list.
		intent.putExtra("funName",((HistoryEntry)functionManager.history.entries.get(editFunctionIndex)).getName());
		intent.putExtra("funDescript",((HistoryEntry)functionManager.history.entries.get(editFunctionIndex)).getDescript());
		intent.putExtra("actionModify","1");
		startActivityForResult(intent,requestSaveFunction);
		}
		}
	}
	
	
	public void openFunManager() {
		
		// Cleared so that saving from the normal screen appends rather than overwrites.
		editingFunction=false;
		Intent intent = new Intent(FrameActivity.this,FunManActivity.class);
		startActivityForResult(intent,requestEditFunction);
	}
	
	public void shareFunctions()
	{
    	// Loaded before export so the shared file holds the stored list.
    	functionManager.loadInternal(); 
    	// exportExternal returning false is reported as external storage being unreachable, and
    	// nothing is shared.
    	if (functionManager.exportExternal()) {
    	     
			 // The exported file at getDefaultPath is attached as the stream of a text share
			 // intent.
			 Uri uri = Uri.fromFile(new File(functionManager.getDefaultPath()));						
			 Intent shareIntent = new Intent();
			 shareIntent.setAction(Intent.ACTION_SEND);
			 shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			 shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Engineer Calculator");
			 shareIntent.putExtra(Intent.EXTRA_TEXT,"all functions of your friend.");
			 shareIntent.setType("text/*");
			 startActivity(Intent.createChooser(shareIntent, "Send all functions to others"));
 		}
		else
			Toast.makeText(FrameActivity.this, "Can't access external memory!!", Toast.LENGTH_SHORT).show();
		return;
	}
	
	public void showSaveOrSelectDialog()
	{
		final CharSequence[] markItems = {getResources().getString(R.string.menuVarfun),getResources().getString(R.string.menuSavefun)};
		AlertDialog.Builder builder = new AlertDialog.Builder(FrameActivity.this);
		// Both choices are handled by DialogChoiceListener, which receives this activity.
		builder.setTitle("Function save and selection.").setItems(markItems,new DialogChoiceListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	void showHelpSlideOnce(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The flag is stored as the string "0" or "1" rather than a boolean. A missing key reads
		// as "0".
		int helpSlide = Integer.valueOf(prefs.getString("donotShowHelpSlide", "0"));
		if(helpSlide == 0)
		{
		// The flag is committed before the help activity starts, so the slide appears at most once
		// even if that screen is left early.
		SharedPreferences.Editor editor = prefs.edit();
        editor.putString("donotShowHelpSlide", "1");
        editor.commit();
		Intent intent = new Intent(FrameActivity.this,HelpTansparentActivity.class);
		startActivity(intent);
		}
	}
	
    void resetCalculation(){
    	// Clears the static flags shared with EquationRenderer, so later renders and openHintList
    	// no longer treat any construct as entered.
    	EquationRenderer.summationEntered=false;
        EquationRenderer.integralEntered=false;
        EquationRenderer.derivativeEntered=false;
        EquationRenderer.equalsPressed=false;
        EquationRenderer.resultShown=false;
    	sigmaSumButton.setSubText("");
	    integralButton.setSubText("");
	    absButton.setSubText("");
	    diffButton.setSubText("");
	    // The buttons for the summation, integral and derivative variables are hidden until their
	    // construct is used again.
	    sigmaNButton.setVisibility(View.INVISIBLE);
	    integralXButton.setVisibility(View.INVISIBLE);
	    diffTButton.setVisibility(View.INVISIBLE);
    	display.awaitingVariableInput=false;
    	inputRow=null;
    	// Rows are cleared while count still holds the old value. Zeroing count first would leave
    	// the old row nodes in place.
    	for (int i=0;i<variableTable.count;i++)
    		display.rowNodes[i]=null;
    	variableTable.count=0;
    	// Scroll offsets go back to the origin so the next equation starts in view.
    	display.offsetX=0;
    	display.offsetY=0;
		resultValid=true;
		display.displayState=0;
		editingFunction=false;
    }
    
    public int getScreenDensity()
    {
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	// Returns the density bucket in dots per inch, which the settings code passes to
    	// EquationRenderer.setLayoutForWidth.
    	return metrics.densityDpi;
    	
    }
    
  //reference site dialog 
    void showReferenceSiteDialog(){
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.ref_site_dialog, null);
 
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
 
		alertDialogBuilder.setView(promptsView);
 
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);
 
		// The dialog is not cancelable, so Back does not close it and only OK or Cancel end it. OK
		// hands the EditText to ReferenceSiteListener.
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("OK",
			  new ReferenceSiteListener(this,userInput))
			.setNegativeButton("Cancel",
			  new CancelDialogListener(this));
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	

    
    void setupDiffButton() {
    	// Must run before resetCalculation is first used, because resetCalculation writes
    	// diffButton's sub text.
    	diffButton = (ColorButton)findViewById(R.id.diffB);
    	diffButton.setOnClickListener(new FrameKeyClickListener(this));
    	diffButton.setOnLongClickListener(new FrameLongClickListener(this));
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
            // Each case matches a request code from the startActivityForResult calls in this
            // class.
            switch (requestCode) {
            case requestVariable:
                    if (resultCode == Activity.RESULT_OK) {
                            String varName = data.getStringExtra("varName");
                            String varFun = data.getStringExtra("varFunCheck");                            
                            // "var" means a variable was picked. Any other value means a stored
                            // function was picked and its index is in "funIndex".
                            if(varFun.compareTo("var")==0)
                            {        
		                            // An empty name changes nothing and skips the redraw.
		                            if(varName.length()>0) {
		                            	// The three bound variable names go to their own cursor
		                            	// insert methods and are not added to variableTable.
		                            	if (varName.compareTo("\u039D")==0)
		                            		display.cursor=display.cursor.insertSumVariable(varName);
		                            	else if (varName.compareTo("x")==0)
		                            		display.cursor=display.cursor.insertIntegralVariable(varName);
		                            	else if (varName.compareTo("t")==0)
		                            		display.cursor=display.cursor.insertDerivativeVariable(varName);
		                            	else {
		                                	int i;
		                                	// Linear search for an existing name. i ends at count
		                                	// when the name is new, and only then is the name
		                                	// appended.
		                                	for(i=0; i<variableTable.count; i++)
		                            		if (variableTable.names[i].compareTo(varName)==0)
		                            			break;
		                                	if (i==variableTable.count) {
		                                		variableTable.names[variableTable.count] = varName;
		                                		variableTable.count++;
		                                	}
		                            		// insertVariable returns the new cursor node, which
		                            		// replaces display.cursor.
		                            		display.cursor=display.cursor.insertVariable(varName);
		                            	}
		                                refreshDisplay();
		                            }
                            }
		                    else
		                    {
				                    String funName = data.getStringExtra("funName");
				                    int funIndex = Integer.valueOf(data.getStringExtra("funIndex"));
				                    // The name sent back is replaced by the stored entry's name,
				                    // so the function is identified only by funIndex.
				                    funName = ((HistoryEntry)functionManager.history.entries.get(funIndex)).getName();                            
	                                String script = ((HistoryEntry)functionManager.history.entries.get(funIndex)).getScript();
	                                // Every variable tag in the stored script is registered in
	                                // variableTable once, in the order it first appears.
	                                List varNames = extractTags(script);
	                                for(int i=0; i<varNames.size(); i++) {
	                            		int j;
	                                	for(j=0; j<variableTable.count; j++)
	                            			if (variableTable.names[j].compareTo((String)varNames.get(i))==0)
	                            				break;
	                                	if (j==variableTable.count) {
	                                		variableTable.names[variableTable.count] = (String)varNames.get(i);
	                                		variableTable.count++;
	                                	}
	                                }                            
	                                // The function's name, variables and markup script are
	                                // appended at the cursor as one formula.
	                                display.cursor=display.cursor.appendFormula(funName,varNames,script);
	                                refreshDisplay();
		                    }
		              }
                            break;
                            
            case requestSaveFunction:
                    if (resultCode == Activity.RESULT_OK) {
                            String funName = data.getStringExtra("funName");
                            String funDescript = data.getStringExtra("funDescript");
                            String actionModify = data.getStringExtra("actionIndex");
                            // The equation being edited is serialized to markup and stored as the
                            // function's script.
                            String stateString = (display.equation).toMarkup();
                            // "1" overwrites the entry at editFunctionIndex. Anything else
                            // appends, and add returning false is reported as the save limit being
                            // reached. Both paths then persist through saveInternal. The list is
                            // reloaded first, so functions removed or imported since stay as stored.
                            functionManager.loadInternal();
                            if (actionModify.compareTo("1")==0)
                            	functionManager.history.set(funName, stateString, funDescript, editFunctionIndex);
                            else 
                            	if(!functionManager.history.add(funName, stateString, funDescript))
                            		Toast.makeText(FrameActivity.this,"reached max save!!",Toast.LENGTH_SHORT).show();
                            functionManager.saveInternal();
                            refreshDisplay();
                    }
                    // Cleared even when the dialog is cancelled, so a later save appends by
                    // default.
                    editingFunction=false;
                    break;
                    
            case requestAnswer:
                    if (resultCode == Activity.RESULT_OK) {
                            String ans = data.getStringExtra("ansValue");
                            // The returned answer is typed one character at a time as key presses.
                            // "12.5" becomes the keys '1', '2', '.', '5'.
                            for(int i=0; i<ans.length(); i++)
                            	display.cursor = display.cursor.pressKey(ans.charAt(i));
                            refreshDisplay();
                    }
            break;
            // Result of either settings screen, which both use code 4. It runs whatever the result
            // code is and reapplies the same preferences that onCreate reads.
            case 4:
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    		// Preferences store numbers as strings, so each is parsed with Integer.valueOf.
	    		// The default "0" applies when a key is missing.
	    		int textSize = Integer.valueOf(prefs.getString("textSize", "0"));
	    		EquationRenderer.setLayoutForWidth(display.activity.getScreenDensity(), textSize);
	    		
	    		int oddColor = colorForName(prefs.getString("textColor", "WHITE"));
	    		EquationRenderer.setOddColor(oddColor);
	    		
	    		int evenColor = colorForName(prefs.getString("sepTextColor", "GRAY"));
	    		EquationRenderer.setEvenColor(evenColor);
	    		
	    		int altColor = colorForName(prefs.getString("nonTextColor", "WHITE"));
	    		EquationRenderer.setAltColor(altColor);
	    		
	    		int renderMode = Integer.valueOf(prefs.getString("separatorType", "0"));
	    		EquationRenderer.setRenderMode(renderMode);

	    		int drawMode = Integer.valueOf(prefs.getString("answerType", "0"));
	    		display.drawMode = drawMode;
	    		// The display state goes back to 0 so the new answer type takes effect on the next
	    		// draw.
	    		display.displayState=0;
	    		refreshDisplay();
            break;
            
            case requestEditFunction:
                    if (resultCode == Activity.RESULT_OK) {
                    	// A fresh equation replaces the current one, and the cursor points at its
                    	// root.
                    	display.equation = new EquationRenderer();
                    	display.cursor=display.equation;
                    	// The cached bitmap slot is cleared, and display.cachedBitmap takes that
                    	// null, so no stale image of the old equation is drawn.
                    	display.equation.getBitmaps()[0]=null;
                    	display.cachedBitmap=display.equation.getBitmaps()[0];
                    	// Resetting clears editingFunction and variableTable, so it must come
                    	// before the flag is set and before the function's variables are
                    	// registered below.
                    	resetCalculation();
                    	editingFunction=true;
                    	
                            String actionIdx = data.getStringExtra("modActionIdx");
                            editFunctionIndex = Integer.valueOf(actionIdx);
                            // The list is reloaded so editFunctionIndex refers to the same list
                            // the function manager showed.
                            functionManager.loadInternal();
                            String funName = ((HistoryEntry)functionManager.history.entries.get(editFunctionIndex)).getName();                            
                            String script = ((HistoryEntry)functionManager.history.entries.get(editFunctionIndex)).getScript();
                            // The stored markup is parsed into the fresh equation, which the user
                            // then edits in place.
                            display.equation.parseLine(script);

                            List varNames = extractTags(script);
                            for(int i=0; i<varNames.size(); i++) {
                        		int j;
                            	for(j=0; j<variableTable.count; j++)
                        			if (variableTable.names[j].compareTo((String)varNames.get(i))==0)
                        				break;
                            	if (j==variableTable.count) {
                            		variableTable.names[variableTable.count] = (String)varNames.get(i);
                            		variableTable.count++;
                            	}
                            }
                            
                            // Places the cursor after the last node so new input continues the
                            // loaded function.
                            display.equation.current.moveCursorToEnd();
                            refreshDisplay();
                    }
                    break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The window feature must be requested before setContentView. The custom title layout
            // is set right after the content view.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            
            setContentView(R.layout.main); 
            // Look up the AdView as a resource and load a request.
            AdView adView = (AdView) this.findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
            
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_1);
            rightText = (ColorButton) findViewById(R.id.right_text);
            
            TextView appName = (TextView) findViewById(R.id.left_text);
            String versionName = "";
            // A missing package leaves versionName empty, and the title then shows only its base
            // text.
            try {
            	versionName = getPackageManager()
            	  .getPackageInfo(getPackageName(), 0).versionName;
            	} 
            catch (PackageManager.NameNotFoundException e) {
            	
            }
            appName.setText(appName.getText() + versionName);
            
            
            
            // May start the help overlay on the first launch, before the rest of the screen is
            // built.
            showHelpSlideOnce();
            variableTable = new SlotBank();
            functionManager = new CalcStorage(this);
            // The history list objects are taken from the stores so this class can reach them
            // directly.
            functionRepository = functionManager.history;
            historyStore = new HistoryStore(this);
            historyRepository = historyStore.history;
            display = (MyView)findViewById(R.id.display);
            // The view needs this activity set before anything calls through display.activity,
            // such as getScreenDensity below.
            display.activity = this;
            panelSwitcher=(PanelSwitcher)findViewById(R.id.panelswitch);
            
            display.activity.getScreenDensity();
            
            unitTable = new UnitTable();
            resultValid = true;
            EquationRenderer.equalsPressed = false;
            editingFunction = false;
        	
            // The empty equation is rendered once so the display has nodes to measure before its
            // first draw.
            display.equation.renderNodes(EquationRenderer.bigTextSize);

            final int sdkVersion = Build.VERSION.SDK_INT; 
            ColorButton menuTitleB = (ColorButton)findViewById(R.id.menuTitleB);
            // Below Honeycomb the title-bar menu button is hidden, while its click listener is
            // still attached.
            if(sdkVersion < Build.VERSION_CODES.HONEYCOMB)
	    	  {
            	menuTitleB.setVisibility(View.INVISIBLE);
	    	  } 
            menuTitleB.setOnClickListener(new FrameOpenMenuClickListener(this)); 
            
            ColorButton openFun=(ColorButton)findViewById(R.id.funTitleB);
            openFun.setOnClickListener(new FrameRunClickListener(this)); 
 
    		rightText = (ColorButton)findViewById(R.id.right_text);
    		rightText.setOnClickListener(new AngleTypeClickListener(this));  
    		    		
    		ColorButton ansButton = (ColorButton)findViewById(R.id.ansB);
    		// The sub texts are small labels drawn on each button. They mark what a long press
    		// does or name the X, Y and Z store keys.
    		ansButton.setSubText("his");
    		ansButton.setOnLongClickListener(new OpenHistoryListener(this));
    		
    		sigmaNButton = (ColorButton)findViewById(R.id.sigmaNB);
    		// The buttons for the summation, integral and derivative variables start hidden, the
    		// same state resetCalculation restores.
    		sigmaNButton.setVisibility(View.INVISIBLE);
    		sigmaNButton.setOnClickListener(new NewEntryListener(this));

    		integralXButton = (ColorButton)findViewById(R.id.integraleXB);
    		integralXButton.setVisibility(View.INVISIBLE);
    		integralXButton.setOnClickListener(new InsertXListener(this));	
    		
    		diffTButton = (ColorButton)findViewById(R.id.differenciateXB);
    		diffTButton.setVisibility(View.INVISIBLE);
    		diffTButton.setOnClickListener(new FrameDeleteClickListener(this));
    		
    		ColorButton backB = (ColorButton)findViewById(R.id.bsB);
    		backB.setOnClickListener(new DeleteNodeListener(this));

    		ColorButton toLeft = (ColorButton)findViewById(R.id.leftB);
    		toLeft.setOnClickListener(new HomeCursorListener(this));	
    		
    		ColorButton rightB = (ColorButton)findViewById(R.id.rightB);
    		rightB.setOnClickListener(new KeyCode2ClickListener(this));	
    		    		
    		ColorButton sinB = (ColorButton)findViewById(R.id.sinB);
    		sinB.setSubText("sinh");
    		sinB.setOnClickListener(new KeyCode15ClickListener(this));
    		sinB.setOnLongClickListener(new KeyCode18LongClickListener(this));

    		ColorButton cosB = (ColorButton)findViewById(R.id.cosB);
    		cosB.setSubText("cosh");
    		cosB.setOnClickListener(new KeyCode16ClickListener(this));
    		cosB.setOnLongClickListener(new KeyCode19LongClickListener(this));
    		
    		ColorButton tanB = (ColorButton)findViewById(R.id.tanB);
    		tanB.setSubText("tanh");
    		tanB.setOnClickListener(new KeyCode17ClickListener(this));
    		tanB.setOnLongClickListener(new KeyCode20LongClickListener(this));

    		ColorButton sinRB = (ColorButton)findViewById(R.id.sinRB);
    		sinRB.setSubText("sinh\u2212\u00b9");
    		sinRB.setOnClickListener(new KeyCode21ClickListener(this));
    		sinRB.setOnLongClickListener(new KeyCode153LongClickListener(this));

    		ColorButton cosRB = (ColorButton)findViewById(R.id.cosRB);
    		cosRB.setSubText("cosh\u2212\u00b9");
    		cosRB.setOnClickListener(new KeyCode22ClickListener(this));
    		cosRB.setOnLongClickListener(new KeyCode154LongClickListener(this));
    		
    		ColorButton tanRB = (ColorButton)findViewById(R.id.tanRB);
    		tanRB.setSubText("tanh\u2212\u00b9");
    		tanRB.setOnClickListener(new KeyCode23ClickListener(this));
    		tanRB.setOnLongClickListener(new FrameClearAllLongClickListener(this));
    		
    		ColorButton lnB = (ColorButton)findViewById(R.id.lnB);
    		lnB.setOnClickListener(new FrameKey9ClickListener(this));
    		
    		ColorButton eB = (ColorButton)findViewById(R.id.eNB);
    		eB.setOnClickListener(new FrameKey14ClickListener(this));

    		ColorButton baseB = (ColorButton)findViewById(R.id.nationalLogBase);
    		baseB.setOnClickListener(new FrameKey39ClickListener(this));  
    		    		
    		ColorButton logB = (ColorButton)findViewById(R.id.logB);
    		logB.setOnClickListener(new FrameKey8ClickListener(this));
    		
    		ColorButton logxyB = (ColorButton)findViewById(R.id.logxYB);
    		logxyB.setOnClickListener(new FrameKey13ClickListener(this));
    		
    		ColorButton squareB = (ColorButton)findViewById(R.id.squareB);
    		squareB.setOnClickListener(new FrameEvaluateClickListener(this));
    		
    		ColorButton reverseXB = (ColorButton)findViewById(R.id.reverseXB);
    		reverseXB.setOnClickListener(new FrameExecuteClickListener(this));
    		
    		ColorButton squareXyB = (ColorButton)findViewById(R.id.squareXyB);
    		squareXyB.setOnClickListener(new FrameClearEntryClickListener(this));
    		
    		ColorButton tripleXB = (ColorButton)findViewById(R.id.tripleXB);
    		tripleXB.setOnClickListener(new FrameEnterClickListener(this));
    		
    		ColorButton sqareRootB = (ColorButton)findViewById(R.id.root);
    		sqareRootB.setOnClickListener(new FrameKey7ClickListener(this));
     		
    		ColorButton nRootB = (ColorButton)findViewById(R.id.nroot);
    		nRootB.setOnClickListener(new FrameKey12ClickListener(this));

    		ColorButton cubeRootB = (ColorButton)findViewById(R.id.cubeRootB);
    		cubeRootB.setOnClickListener(new FrameKey12EnterClickListener(this));

    		ColorButton piB = (ColorButton)findViewById(R.id.paiB);
    		piB.setOnClickListener(new FrameKey30ClickListener(this));

    		integralButton = (ColorButton)findViewById(R.id.integralB);
    		integralButton.setOnClickListener(new FrameShowPanelClickListener(this));
    		integralButton.setOnLongClickListener(new FrameInsertXLongClickListener(this));

    		ColorButton fraction = (ColorButton)findViewById(R.id.fractionB);
    		fraction.setLeftHighlight();
    		fraction.setRightHighlight();
    		fraction.setOnClickListener(new FrameShiftClickListener(this));
    		fraction.setOnLongClickListener(new FrameShiftLongClickListener(this));
            
    		ColorButton sevenB = (ColorButton)findViewById(R.id.sevenB);
    		sevenB.setOnClickListener(new FrameKey55ClickListener(this));
    		
    		ColorButton eightB = (ColorButton)findViewById(R.id.eightB);
    		eightB.setOnClickListener(new FrameKey56ClickListener(this));
    		
    		ColorButton nineB = (ColorButton)findViewById(R.id.nineB);
    		nineB.setOnClickListener(new FrameKey57ClickListener(this));
    		
    		ColorButton leftBracketB = (ColorButton)findViewById(R.id.branketLeftB);
    		leftBracketB.setOnClickListener(new FrameKey24ClickListener(this));
    		
    		absButton = (ColorButton)findViewById(R.id.absB);
    		absButton.setOnClickListener(new FrameKey29ClickListener(this));  		
    		
    		ColorButton fourB = (ColorButton)findViewById(R.id.fourB);
    		fourB.setOnClickListener(new FrameKey52ClickListener(this));
    		
    		ColorButton fiveB = (ColorButton)findViewById(R.id.fiveB);
    		fiveB.setOnClickListener(new FrameKey53ClickListener(this));
    		
    		ColorButton sixB = (ColorButton)findViewById(R.id.sixB);
    		sixB.setOnClickListener(new FrameKey54ClickListener(this));
    		
    		final ColorButton mulB = (ColorButton)findViewById(R.id.mulB);
    		mulB.setOnClickListener(new DeleteKeyListener(this));
    		  		
    		sigmaSumButton = (ColorButton)findViewById(R.id.sigmaSumB);
    		sigmaSumButton.setOnClickListener(new ShowInputListener(this));
    		sigmaSumButton.setOnLongClickListener(new ClearAllLongListener(this));

    		ColorButton divB = (ColorButton)findViewById(R.id.divB);
    		divB.setOnClickListener(new Key35Listener(this));
    		
    		ColorButton oneB = (ColorButton)findViewById(R.id.oneB);
    		// The sub text is sized from ansButton's text size so the X, Y and Z labels match in
    		// size.
    		oneB.setSubTextWithSize("X",ansButton.getTextSize());
    		oneB.setOnClickListener(new Key49Listener(this));
    		oneB.setOnLongClickListener(new StoreVariableXListener(this));
    		
    		
    		ColorButton twoB = (ColorButton)findViewById(R.id.twoB);
    		twoB.setSubTextWithSize("Y",ansButton.getTextSize());
    		twoB.setOnClickListener(new Key50Listener(this));
    		twoB.setOnLongClickListener(new StoreVariableYListener(this));

    		ColorButton threeB = (ColorButton)findViewById(R.id.threeB);
    		threeB.setSubTextWithSize("Z",ansButton.getTextSize());
    		threeB.setOnClickListener(new Key51Listener(this));
    		threeB.setOnLongClickListener(new StoreVariableZListener(this));

    		ColorButton colorButton = (ColorButton)findViewById(R.id.plusB);
    		colorButton.setOnClickListener(new Key32Listener(this));

    		colorButton = (ColorButton)findViewById(R.id.minusB);
    		colorButton.setOnClickListener(new Key33Listener(this));

    		colorButton = (ColorButton)findViewById(R.id.dotB);
    		colorButton.setOnClickListener(new Key37Listener(this));

    		colorButton = (ColorButton)findViewById(R.id.mulTenB);
    		colorButton.setOnClickListener(new EvaluateListener(this));

    		colorButton = (ColorButton)findViewById(R.id.reverseFractionB);
    		colorButton.setOnClickListener(new Key156Listener(this));

    		colorButton = (ColorButton)findViewById(R.id.zeroB);
    		colorButton.setOnClickListener(new Key48Listener(this));
    		    		
    		// The static flags live on EquationRenderer and can outlive an activity instance, so
    		// they are cleared on every create.
    		EquationRenderer.summationEntered=false;
            EquationRenderer.integralEntered=false;
            EquationRenderer.derivativeEntered=false;
            EquationRenderer.equalsPressed=false;
            EquationRenderer.resultShown=false;
            
            ColorButton clear = (ColorButton)findViewById(R.id.crlB);
            clear.setRedColor();
            clear.setOnClickListener(new ResetCalculatorListener(this));
            
            ColorButton equalB = (ColorButton)findViewById(R.id.eqlB);
            equalB.setSubTextWithSize("=",ansButton.getTextSize());
            equalB.setMagentaColor();
            equalB.setOnLongClickListener(new RecallHistoryEntryListener(this));
            equalB.setOnClickListener(new CalculateClickListener(this));
    		
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
            
            String simCountry = tm.getNetworkCountryIso();
            String countryCode = context.getResources().getConfiguration().locale.getCountry();
                       
            ColorButton siteConn = (ColorButton)findViewById(R.id.siteConn);
            siteConn.setText("%");
            siteConn.setOnClickListener(new Key157Listener(this));
    		
    		ColorButton factoria= (ColorButton)findViewById(R.id.factoriaB);
    		factoria.setOnClickListener(new Key26Listener(this));

    		// permu click
    		ColorButton permu= (ColorButton)findViewById(R.id.permuB);
    		permu.setOnClickListener(new Key27Listener(this));

    		// combine click
    		ColorButton combin= (ColorButton)findViewById(R.id.commuB);
    		combin.setOnClickListener(new Key28Listener(this));
    		
    		ColorButton convert= (ColorButton)findViewById(R.id.convB);
    		convert.setSubTextWithSize("Unit",ansButton.getTextSize());
    		convert.setOnClickListener(new ShowConversionResultListener(this));
    		convert.setOnLongClickListener(new UnitConvertDialogListener(this));
    		        
            ansButton.setOnClickListener(new NewCalculationListener(this));
            
    		setupDiffButton();

    		// The angle mode lives in a separate preference file, "PrefName", under "SET_DEG". A
    		// stored "1" selects RAD on both the equation and the title label.
    		SharedPreferences sharedPref = getSharedPreferences("PrefName", Context.MODE_PRIVATE);
    		String strDeg = sharedPref.getString("SET_DEG", "0");

    		int angleMode = Integer.valueOf(strDeg);
    		display.equation.angleUnit = angleMode;

    		rightText.setText(angleUnits[angleMode]);
	    		
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		// The same display preferences are reapplied in onActivityResult case 4 after a
    		// settings screen returns.
    		int textSize = Integer.valueOf(prefs.getString("textSize", "0"));
    		EquationRenderer.setLayoutForWidth(display.activity.getScreenDensity(), textSize);
    		
    		int oddColor = colorForName(prefs.getString("textColor", "WHITE"));
    		EquationRenderer.setOddColor(oddColor);
    		
    		int evenColor = colorForName(prefs.getString("sepTextColor", "GRAY"));
    		EquationRenderer.setEvenColor(evenColor);
    		
    		int altColor = colorForName(prefs.getString("nonTextColor", "WHITE"));
    		EquationRenderer.setAltColor(altColor);
    		
    		int renderMode = Integer.valueOf(prefs.getString("separatorType", "0"));
    		EquationRenderer.setRenderMode(renderMode);

    		// Counts launches in a string preference. It drives the startup timer below.
    		int startupCount = Integer.valueOf(prefs.getString("initPanelCount", "0"));

    		int drawMode = Integer.valueOf(prefs.getString("answerType", "0"));
    		display.drawMode = drawMode;

    		// Default unit conversion indices are 1 for the source and 2 for the target.
    		unitConFrom = Integer.valueOf(prefs.getString("unitConFrom","1"));
    		unitConTo = Integer.valueOf(prefs.getString("unitConTo", "2"));
    		referenceSite = prefs.getString("referenceSite", "");
        	
    		// Opened with a function file: hand it to FunAddActivity
    		Intent intent = getIntent();
			// When opened to view a file, its path goes to FunAddActivity, and the startup timer
			// is not scheduled on that launch.
			if(Intent.ACTION_VIEW.equals(intent.getAction()))
			{
				String fName = intent.getData().getPath();
				Intent funAddIntent = new Intent(FrameActivity.this,FunAddActivity.class);
				funAddIntent.putExtra("filePath",fName);
				startActivity(funAddIntent);
				
			}
			else if (startupCount < 3) {
    			startupCount++;
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.putString("initPanelCount", "" + startupCount);
    			editor.commit();
    			timer = new Timer();
				startupTask = new MessageTimerTask(this);
				timer.schedule(startupTask, 500, 1000);
    		}
    }
    	
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog diag = null;
    	
		// Id 0 builds a cancelable loading dialog and id 1 a non-cancelable wait dialog. Any other
		// id returns null.
		switch(id) {
			case 0:
				ProgressDialog progDialog = new ProgressDialog(this);
				progDialog.setTitle("Indeterminate");
				progDialog.setMessage("Please wait while loading...");
				progDialog.setIndeterminate(true);
				progDialog.setCancelable(true);
				diag = progDialog;
				break;
			case 1:
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage("Please wait ...");
				pd.setIndeterminate(true);
				pd.setCancelable(false);
				diag = pd;
				break;
    	}
		
		return diag;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// Item ids here are the cases handled in onOptionsItemSelected. Items are listed in the
    	// order added, not by id.
    	menu.add(0,2,0,R.string.settingCal).setIcon(R.drawable.advanced);
    	menu.add(0,3,0,R.string.angleType).setIcon(R.drawable.degree);
    	menu.add(0,1,0,R.string.managefun).setIcon(R.drawable.clear_history);
    	menu.add(0,5,0,R.string.setting).setIcon(R.drawable.settings);
    	menu.add(0,6,0,R.string.help).setIcon(R.drawable.ic_menu_help);
    	menu.add(0,4,0,R.string.shareFunction).setIcon(R.drawable.ic_menu_share);
    	return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	SharedPreferences sharedPref = null;
    	String strDeg;
    	int angleMode;
    	
    	AlertDialog.Builder builder;
    	switch(item.getItemId()) {
    	
    	case 1:
    			// Same steps as openFunManager. A function picked there returns through the
    			// requestEditFunction case.
    			editingFunction=false;
    			Intent funManIntent = new Intent(FrameActivity.this,FunManActivity.class);
    			startActivityForResult(funManIntent,requestEditFunction);
    		break;
    	case 2:
    		Intent calcSettingsIntent = new Intent(getBaseContext(), CalculatorPrefSettingActivity.class);
    		// Both settings screens use request code 4, so onActivityResult reapplies the display
    		// preferences after either one.
    		startActivityForResult(calcSettingsIntent, 4);
    		break;
    	case 3:
    		sharedPref = getSharedPreferences("PrefName", Context.MODE_PRIVATE);
    		strDeg = sharedPref.getString("SET_DEG", "0");

    		// The current mode preselects its row. The choice is applied by
    		// AngleModeDialogListener when Ok is pressed, and the single-choice listener has no
    		// effect of its own.
    		angleMode = Integer.valueOf(strDeg);
    		String items[] = {"DEG", "RAD", "GRAD"};
    		builder = new AlertDialog.Builder(
    				FrameActivity.this);
    		builder.setTitle(R.string.angleType).setSingleChoiceItems(items, angleMode, new NoOpDialogListener(this))
    				.setPositiveButton("Ok", new AngleModeDialogListener(this)).show();
    		break;
    	case 4:
    		// Same export and share steps as shareFunctions.
    		functionManager.loadInternal();
    		
    		if(functionManager.exportExternal())
    		{
    	    	Uri uri = Uri.fromFile(new File(functionManager.getDefaultPath()));
   				Intent share = new Intent();
   				share.setAction(Intent.ACTION_SEND);
   				share.putExtra(Intent.EXTRA_STREAM, uri);
   				share.putExtra(Intent.EXTRA_SUBJECT,"Engineer Calculator");
   				share.putExtra(Intent.EXTRA_TEXT,"all functions of your friend.");
   				share.setType("text/*");
   				startActivity(Intent.createChooser(share, "Send all functions to others"));
    		}
    		else
    			Toast.makeText(FrameActivity.this, "Can't access external memory!!", Toast.LENGTH_SHORT).show();
    		break;
    	case 5:
    		Intent displaySettingsIntent = new Intent(getBaseContext(), DisplayPrefSettingActivity.class);
    		startActivityForResult(displaySettingsIntent, 4);
    		break;
    	case 6:
    		Intent helpIntent = new Intent(getBaseContext(), HelpActivity.class);
    		startActivity(helpIntent);
    		break;
    	case 7:
    		showReferenceSiteDialog();
    		break;
    	
    	default:
    		break;
    	}
    	
    	// The superclass result is returned for every item, including the ones handled above.
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Returning true lets the menu be shown each time.
    	super.onPrepareOptionsMenu(menu);
    	return true;
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
    }
}

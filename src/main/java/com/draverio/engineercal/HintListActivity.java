/*
 * Shows two tappable lists, one of variable names and one of functions, built from the string
 * extras of the intent that started the activity. Scan button taps go to HintVarInputListener, and
 * row taps go to HintVarListListener and HintFunListListener. varNames and funNames keep the bare
 * names in the same order as the rows.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class HintListActivity extends Activity {
    private ArrayAdapter varAdapter;
    private ArrayAdapter funAdapter;
    ArrayList varNames;
    ArrayList funNames;
    EditText varNameInput;
    
    /**
     * These listeners are created during field initialization, before onCreate runs, so they
     * receive this activity before its views and name lists exist.
     */
    private AdapterView.OnItemClickListener varItemListener = new HintVarListListener(this);
    private AdapterView.OnItemClickListener funItemListener = new HintFunListListener(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 윈도우 상단의 타이틀바를 이용하기 위해 지정
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // 스크린에 로딩할 레이아웃의 id를 지정
        setContentView(R.layout.hint_list);
        
        varNameInput = (EditText) findViewById(R.id.var_name);
        
        //검색버튼인 button_scan입니다.
        Button scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new HintVarInputListener(this));
        
        //array에 들어있는 function 정보를 listview에 reflection
        varAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        funAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        
        ListView varListView = (ListView) findViewById(R.id.paired_devices);
        ListView funListView = (ListView) findViewById(R.id.function_name);
        varListView.setAdapter(varAdapter);
        varListView.setOnItemClickListener(varItemListener);
        funListView.setAdapter(funAdapter);
        funListView.setOnItemClickListener(funItemListener);
        
        
        //변수, 함수 입력받는 부분
		varNames = new ArrayList();
        // varCount arrives as a string. Integer.valueOf throws NumberFormatException if it is
        // missing or not a number, and a count of 0 or less adds no rows.
        int varNum = Integer.valueOf(getIntent().getStringExtra("varCount"));
        if (varNum > 0) {
        	// Names are looked up as varName0 through varName(count-1); with varCount "2", that is
        	// varName0 and varName1.
        	for (int i=0; i<varNum; i++) {
        		String varName = getIntent().getStringExtra("varName"+i);
        		varAdapter.add(varName);
        		varNames.add(varName);
        	}
        }
        
        funNames = new ArrayList();
        int funNum = Integer.valueOf(getIntent().getStringExtra("funCount"));
        if (funNum > 0) {
         	for (int i=0; i<funNum; i++) {
        		String funName = getIntent().getStringExtra("funName"+i);
        		String funDescript = getIntent().getStringExtra("funDescript"+i);
        		// Each row shows the name and its description on two lines, but funNames stores
        		// only the name, so row i and funNames.get(i) share an index. A missing
        		// description prints as "null" through string concatenation.
        		funAdapter.add(funName+"\n"+funDescript);
        		funNames.add(funName);
        	}
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This only replaces what getIntent() returns; the lists are built in onCreate and are not
        // rebuilt here.
        setIntent(intent);
    }
}

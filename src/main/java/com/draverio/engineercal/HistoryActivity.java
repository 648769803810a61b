/*
 * Lists saved calculation names, with row taps going to HistoryItemClickListener. It builds a
 * HistoryStore and loads it. It then walks store.history from the last stored entry back to the
 * first, adding each name to both the adapter and historyNames.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class HistoryActivity extends Activity {
    /**
     * Names in row order, so index i matches the i-th row, with the last stored entry at row 0.
     */
    ArrayList historyNames;
    private ArrayAdapter historyAdapter;

    //연산기록을 저장
    private CalcHistory history;
    int selectedIndex;
    private HistoryStore store;
 
    private AdapterView.OnItemClickListener itemClickListener = new HistoryItemClickListener(this);
    
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 윈도우 상단의 타이틀바를 이용하기 위해 지정
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // 스크린에 로딩할 레이아웃의 id를 지정
        setContentView(R.layout.function_manage);
        
        
        //reflect adapter on listview
        historyAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        
        ListView historyListView = (ListView) findViewById(R.id.function_name);
        TextView titleName = (TextView) findViewById(R.id.title_name);
        // The function_manage layout is reused here, with its title set to "History".
        titleName.setText("History");
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(itemClickListener);
        
        
        //load history
        historyNames = new ArrayList();
        store = new HistoryStore(this);
        // The field takes store.history before load() runs; the loop below reads store.history
        // directly.
        history = store.history;
        store.load();
        
		
        //show all history
		int j=0;
		// If moveToLast() returns false, as for an empty history, the list stays empty. Otherwise
		// the do-while adds the current entry before each moveBack(), so stored entries A, B, C
		// appear as rows C, B, A.
		if (store.history.moveToLast()) {
			store.history.current().getName();
			
			do {
				j++;
        		historyAdapter.add(store.history.current().getName());
        		historyNames.add(store.history.current().getName());
        	} while (store.history.moveBack());
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This only updates getIntent(); the list is not rebuilt.
        setIntent(intent);
    }
}

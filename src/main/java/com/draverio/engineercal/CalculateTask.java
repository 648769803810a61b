package com.draverio.engineercal;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates the equation off the UI thread and reports back through handler messages 1 and 2.
 */
class CalculateTask implements Runnable
{
    final CalculateClickListener activity;
    CalculateTask(CalculateClickListener activity)
    {
        this.activity = activity;
    }
    @Override
    public void run()
    {
        boolean success = true;
        int i;
        // First pass only: rebuilds the variable list from the equation and saves the cursor. With
        // selectionPending true, the existing rows are reused.
        if(!activity.activity.view.selectionPending)
        {
            // Uses the old count, so this must run before count is reset.
            for(i = 0; i < activity.activity.variables.count; i++)
            {
                activity.activity.view.rowNodes[i] = null;
            }
            activity.activity.variables.clear();
            activity.activity.variables.count = 0;
            List<String> varList = new ArrayList<String>();
            activity.activity.view.equation.collectVariables(varList);
            for(i = 0; i < varList.size(); i++)
            {
                activity.activity.variables.names[i] = varList.get(i);
                activity.activity.variables.count++;
            }
            // Set before the rows exist, so a later run after user input skips this block.
            activity.activity.view.selectionPending = true;
            if(activity.activity.variables.count > 0)
            {
                for(i = 0; i < activity.activity.variables.count; i++)
                {
                    // One empty input row per collected variable, at the same index as its name.
                    activity.activity.view.rowNodes[i] = new EquationRenderer();
                    activity.activity.view.rowNodes[i].ensureFirstChild();
                    activity.activity.view.rowNodes[i].current.deselect();
                }
            }
            // Restored once every variable has a value.
            activity.activity.savedCursor = activity.activity.view.cursor;
            activity.activity.savedState = activity.activity.view.cursor.current.saveState();
            activity.activity.view.cursor.current.deselect();
        }
        if(activity.activity.variables.count > 0)
        {
            EquationRenderer.flagC = false;
            i = 0;
            // Rows are handled in name order; values[i] and assigned[i] follow names[i].
            while(i < activity.activity.variables.count)
            {
                // A variable row without a value: move the cursor there and wait for input
                if((activity.activity.view.rowNodes[i].children[0].getType() != 0 ||
						activity.activity.view.rowNodes[i].children[0].getText().length() <= 0) &&
						activity.activity.view.rowNodes[i].children[0].getNext() == null)
                {
                    // Renders the row and moves focus into it.
                    activity.activity.view.rowNodes[i].renderNodes(activity.activity.view.equation.bigTextSize);
                    activity.activity.view.cursor.current.deselect();
                    activity.activity.view.cursor = activity.activity.view.rowNodes[i];
                    activity.activity.pendingNode = activity.activity.view.cursor;
                    activity.activity.view.cursor.current.focus();
                    activity.activity.handler.sendMessage(Message.obtain(activity.activity.handler, 1));
                    // The next run starts again from row 0 and re-evaluates rows that are already
                    // filled.
                    return;
                }
                EquationRenderer.flagD = false;
                // A failing row breaks with i below count. The main equation is then skipped and
                // selectionPending stays true.
                if(!activity.activity.view.rowNodes[i].evaluate(activity.activity.variables, 0.0))
                {
                    success = false;
                    activity.activity.handler.sendMessage(Message.obtain(activity.activity.handler, 2));
                    activity.activity.view.rowNodes[i].renderNodes(activity.activity.view.equation.bigTextSize);
                    break;
                }
                activity.activity.variables.values[i] = activity.activity.view.rowNodes[i].getResult();
                activity.activity.variables.assigned[i] = true;
                i++;
            }
        }
        else
        {
            // No variables: i = 0 equals count, so the main equation is evaluated at once.
            i = 0;
        }
        if(i == activity.activity.variables.count)
        {
            activity.activity.view.cursor.current.deselect();
            activity.activity.view.cursor = activity.activity.savedCursor;
            // Returns the cursor and selection to where they were before variable input.
            activity.activity.view.cursor.current.restoreState(activity.activity.savedState);
            EquationRenderer.flagD = false;
            if(activity.activity.view.equation.evaluate(activity.activity.variables, 0.0) && (success))
            {
                String valueString = activity.activity.view.equation.getResult().getValue() + "";
                EquationRenderer.defaultMetrics.setValue(activity.activity.view.equation
						.getResult());
                // History gets an entry only when the value string differs from the previous
                // result. Equal results in a row are stored once.
                if(activity.activity.lastValue.compareTo(valueString) != 0)
                {
                    // load comes before add, and save after, so the entry is added to the stored
                    // history.
                    activity.activity.store.load();
                    activity.activity.store.history.add(valueString, "", "");
                    activity.activity.store.save();
                }
                activity.activity.lastValue = valueString;
                activity.activity.hasResult = true;
                EquationRenderer.flagC = true;
            }
            else
            {
                activity.activity.hasResult = false;
            }
            // Ends the variable-input phase; the next run rebuilds everything.
            activity.activity.view.selectionPending = false;
            activity.activity.pendingNode = null;
            activity.activity.view.displayState = 0;
        }
        // Sent on every path, including after the error message 2.
        activity.activity.handler.sendMessage(Message.obtain(activity.activity.handler, 1));
    }
}

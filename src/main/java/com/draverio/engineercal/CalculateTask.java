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
    CalculateTask(CalculateClickListener listener)
    {
        this.activity = listener;
    }
    @Override
    public void run()
    {
        boolean success = true;
        int i;
        // First pass only: rebuilds the variable list from the equation and saves the cursor. With
        // selectionPending true, the existing rows are reused.
        if(!activity.activity.display.awaitingVariableInput)
        {
            // Uses the old count, so this must run before count is reset.
            for(i = 0; i < activity.activity.variableTable.count; i++)
            {
                activity.activity.display.rowNodes[i] = null;
            }
            activity.activity.variableTable.clear();
            activity.activity.variableTable.count = 0;
            List<String> varList = new ArrayList<String>();
            activity.activity.display.equation.collectVariables(varList);
            for(i = 0; i < varList.size(); i++)
            {
                activity.activity.variableTable.names[i] = varList.get(i);
                activity.activity.variableTable.count++;
            }
            // Set before the rows exist, so a later run after user input skips this block.
            activity.activity.display.awaitingVariableInput = true;
            if(activity.activity.variableTable.count > 0)
            {
                for(i = 0; i < activity.activity.variableTable.count; i++)
                {
                    // One empty input row per collected variable, at the same index as its name.
                    activity.activity.display.rowNodes[i] = new EquationRenderer();
                    activity.activity.display.rowNodes[i].ensureFirstChild();
                    activity.activity.display.rowNodes[i].current.clearCursor();
                }
            }
            // Restored once every variable has a value.
            activity.activity.spareState = activity.activity.display.cursor;
            activity.activity.unusedCount = activity.activity.display.cursor.current.getCursor();
            activity.activity.display.cursor.current.clearCursor();
        }
        if(activity.activity.variableTable.count > 0)
        {
            EquationRenderer.resultShown = false;
            i = 0;
            // Rows are handled in name order; slots[i] and used[i] follow names[i].
            while(i < activity.activity.variableTable.count)
            {
                // A variable row without a value: move the cursor there and wait for input
                if((activity.activity.display.rowNodes[i].children[0].getLevel() != 0 ||
						activity.activity.display.rowNodes[i].children[0].getText().length() <= 0) &&
						activity.activity.display.rowNodes[i].children[0].getPrev() == null)
                {
                    // Renders the row and moves focus into it.
                    activity.activity.display.rowNodes[i].renderNodes(activity.activity.display.equation.bigTextSize);
                    activity.activity.display.cursor.current.clearCursor();
                    activity.activity.display.cursor = activity.activity.display.rowNodes[i];
                    activity.activity.savedState = activity.activity.display.cursor;
                    activity.activity.display.cursor.current.moveCursorToStart();
                    activity.activity.handler.sendMessage(Message.obtain(activity.activity.handler, 1));
                    // The next run starts again from row 0 and re-evaluates rows that are already
                    // filled.
                    return;
                }
                EquationRenderer.maxEvaluationReached = false;
                // A failing row breaks with i below count. The main equation is then skipped and
                // selectionPending stays true.
                if(!activity.activity.display.rowNodes[i].evaluate(activity.activity.variableTable, 0.0))
                {
                    success = false;
                    activity.activity.handler.sendMessage(Message.obtain(activity.activity.handler, 2));
                    activity.activity.display.rowNodes[i].renderNodes(activity.activity.display.equation.bigTextSize);
                    break;
                }
                activity.activity.variableTable.slots[i] = activity.activity.display.rowNodes[i].getResult();
                activity.activity.variableTable.used[i] = true;
                i++;
            }
        }
        else
        {
            // No variables: i = 0 equals count, so the main equation is evaluated at once.
            i = 0;
        }
        if(i == activity.activity.variableTable.count)
        {
            activity.activity.display.cursor.current.clearCursor();
            activity.activity.display.cursor = activity.activity.spareState;
            // Returns the cursor and selection to where they were before variable input.
            activity.activity.display.cursor.current.setCursor(activity.activity.unusedCount);
            EquationRenderer.maxEvaluationReached = false;
            if(activity.activity.display.equation.evaluate(activity.activity.variableTable, 0.0) && (success))
            {
                String valueString = activity.activity.display.equation.getResult().evaluate() + "";
                EquationRenderer.lastAnswer.set(activity.activity.display.equation
						.getResult());
                // History gets an entry only when the value string differs from the previous
                // result. Equal results in a row are stored once.
                if(activity.activity.initialValue.compareTo(valueString) != 0)
                {
                    // load comes before add, and save after, so the entry is added to the stored
                    // history.
                    activity.activity.storageHelper.load();
                    activity.activity.storageHelper.history.addLimited(valueString, "", "");
                    activity.activity.storageHelper.save();
                }
                activity.activity.initialValue = valueString;
                activity.activity.needsRefresh = true;
                EquationRenderer.resultShown = true;
            }
            else
            {
                activity.activity.needsRefresh = false;
            }
            // Ends the variable-input phase; the next run rebuilds everything.
            activity.activity.display.awaitingVariableInput = false;
            activity.activity.savedState = null;
            activity.activity.display.displayState = 0;
        }
        // Sent on every path, including after the error message 2.
        activity.activity.handler.sendMessage(Message.obtain(activity.activity.handler, 1));
    }
}

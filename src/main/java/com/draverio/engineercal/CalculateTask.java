/*
 * Runs one calculation pass on the background executor, working on state it shares with the
 * activity and display. On the first pass it rebuilds the variable table from the equation, gives
 * each variable a fresh input row and saves the main cursor. It then walks the rows in order. An
 * empty row takes the cursor and the task returns, to be run again after input. A row that fails
 * evaluation stops the pass. When every row has a value, the main equation is evaluated with them,
 * the result is stored and, if new, added to history, and the input state is reset.
 */
package com.draverio.engineercal;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

class CalculateTask implements Runnable
{
    final CalculateClickListener listener;
    CalculateTask(CalculateClickListener listener)
    {
        this.listener = listener;
    }
    @Override
    public void run()
    {
        boolean success = true;
        int i;
        // First pass only: rebuilds the variable list from the equation and saves the cursor. With
        // awaitingVariableInput true, the existing rows are reused.
        if(!listener.activity.display.awaitingVariableInput)
        {
            // Drops the previous variable set's rows, counted by the old count before it is reset
            // below.
            for(i = 0; i < listener.activity.variableTable.count; i++)
            {
                listener.activity.display.rowNodes[i] = null;
            }
            listener.activity.variableTable.clear();
            listener.activity.variableTable.count = 0;
            List<String> varList = new ArrayList<String>();
            listener.activity.display.equation.collectVariables(varList);
            for(i = 0; i < varList.size(); i++)
            {
                // names is filled by index with every name collectVariables returns, and count is
                // raised once per name so the two stay equal.
                listener.activity.variableTable.names[i] = varList.get(i);
                listener.activity.variableTable.count++;
            }
            // This is set even with no variables, so count 0 sends the pass straight to the main
            // equation.
            listener.activity.display.awaitingVariableInput = true;
            if(listener.activity.variableTable.count > 0)
            {
                for(i = 0; i < listener.activity.variableTable.count; i++)
                {
                    listener.activity.display.rowNodes[i] = new EquationRenderer();
                    listener.activity.display.rowNodes[i].ensureFirstChild();
                    listener.activity.display.rowNodes[i].current.clearCursor();
                }
            }
            // The main cursor and its position are saved here because the loop moves the cursor
            // into variable rows; they are put back once every row has a value.
            listener.activity.cursorBeforeInput = listener.activity.display.cursor;
            listener.activity.cursorPositionBeforeInput = listener.activity.display.cursor.current.getCursor();
            listener.activity.display.cursor.current.clearCursor();
        }
        if(listener.activity.variableTable.count > 0)
        {
            EquationRenderer.resultShown = false;
            i = 0;
            // Rows are handled in name order; slots[i] and used[i] follow names[i].
            while(i < listener.activity.variableTable.count)
            {
                // A variable row without a value: move the cursor there and wait for input
                if((listener.activity.display.rowNodes[i].children[0].getLevel() != 0 ||
						listener.activity.display.rowNodes[i].children[0].getText().length() <= 0) &&
						listener.activity.display.rowNodes[i].children[0].getPrev() == null)
                {
                    listener.activity.display.rowNodes[i].renderNodes(listener.activity.display.equation.bigTextSize);
                    listener.activity.display.cursor.current.clearCursor();
                    listener.activity.display.cursor = listener.activity.display.rowNodes[i];
                    listener.activity.inputRow = listener.activity.display.cursor;
                    listener.activity.display.cursor.current.moveCursorToStart();
                    listener.activity.handler.sendMessage(Message.obtain(listener.activity.handler, 1));
                    // awaitingVariableInput stays true, so the next run skips the rebuild and
                    // resumes at the first row still without a value.
                    return;
                }
                EquationRenderer.maxEvaluationReached = false;
                // A failing row breaks with i below count. The main equation is then skipped and
                // awaitingVariableInput stays true.
                if(!listener.activity.display.rowNodes[i].evaluate(listener.activity.variableTable, 0.0))
                {
                    success = false;
                    listener.activity.handler.sendMessage(Message.obtain(listener.activity.handler, 2));
                    listener.activity.display.rowNodes[i].renderNodes(listener.activity.display.equation.bigTextSize);
                    break;
                }
                // The value is stored at the row's index with used set, so later rows and the main
                // equation receive it through the variableTable they are passed.
                listener.activity.variableTable.slots[i] = listener.activity.display.rowNodes[i].getResult();
                listener.activity.variableTable.used[i] = true;
                i++;
            }
        }
        else
        {
            // With no variables, i equals the count of 0, so the main equation is evaluated at
            // once.
            i = 0;
        }
        // This is true only when every row got a value.
        if(i == listener.activity.variableTable.count)
        {
            listener.activity.display.cursor.current.clearCursor();
            listener.activity.display.cursor = listener.activity.cursorBeforeInput;
            listener.activity.display.cursor.current.setCursor(listener.activity.cursorPositionBeforeInput);
            EquationRenderer.maxEvaluationReached = false;
            if(listener.activity.display.equation.evaluate(listener.activity.variableTable, 0.0) && (success))
            {
                // The result string is compared with lastResult, so the same answer twice adds one
                // history entry. History is loaded first, so the entry joins what was last saved.
                String valueString = listener.activity.display.equation.getResult().evaluate() + "";
                EquationRenderer.lastAnswer.set(listener.activity.display.equation
						.getResult());
                if(listener.activity.lastResult.compareTo(valueString) != 0)
                {
                    listener.activity.historyStore.load();
                    listener.activity.historyStore.history.addLimited(valueString, "", "");
                    listener.activity.historyStore.save();
                }
                listener.activity.lastResult = valueString;
                listener.activity.resultValid = true;
                EquationRenderer.resultShown = true;
            }
            else
            {
                listener.activity.resultValid = false;
            }
            // This is cleared whether or not the main evaluation succeeded, so the next run
            // rebuilds the variable list.
            listener.activity.display.awaitingVariableInput = false;
            listener.activity.inputRow = null;
            listener.activity.display.displayState = 0;
        }
        // This is posted on every path that reaches the end, including after a row failure has
        // already posted its own message.
        listener.activity.handler.sendMessage(Message.obtain(listener.activity.handler, 1));
    }
}

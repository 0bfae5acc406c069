// Stand-in for an entry grid (host platform API): rows of an entry, selection, cell events.
package kd.bos.form.control;

import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public void addCellClickListener(CellClickListener listener) { on("cellClick").add(listener); }

    public void addHyperClickListener(HyperLinkClickListener listener) { on("hyperlink").add(listener); }

    public int[] getSelectRows() { return selectRows.clone(); }

    public void selectRows(int... rows) {
        selectRows = rows.clone();
        if (rows.length > 0) {
            view.getModel().setEntryCurrentRowIndex(key, rows[0]);
        }
    }
}

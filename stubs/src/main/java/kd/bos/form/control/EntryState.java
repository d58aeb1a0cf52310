// Stand-in for the host platform: which rows of a list are selected, numbered from 1.
package kd.bos.form.control;

public class EntryState {
    private int[] selectedRows = new int[0];

    public int[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(int[] selectedRows) {
        this.selectedRows = selectedRows;
    }
}

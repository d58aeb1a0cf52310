// Stand-in for the host platform: makes the parameter of a list form; the host lets the user pick as many rows as the list allows.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String formId, boolean multi, int f7Style) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }
}

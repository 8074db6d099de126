/*
 * Serializable row holder whose identity is its name alone: equals and hashCode ignore the title
 * and checked flags, so two rows with the same name match in lists and sets even when only one of
 * them is checked.
 */
package com.cytavio.event.iffestival.Module.Model;

import java.io.Serializable;

// One row of a filter list: a title row or a checkable name. Rows are equal by name.
public class ScheduleFilterInfo implements Serializable {

    private boolean title;
    private String name;
    private boolean checked;

    public void setTitle(boolean title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ScheduleFilterInfo)) {
            return false;
        }
        String otherName = ((ScheduleFilterInfo) obj).getName();
        // Null-safe name match: two rows whose names are both null count as equal.
        return name == null ? otherName == null : name.equals(otherName);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}

/*
 * Callback contract through which an implementer receives a new height as an int.
 */
package com.cytavio.event.iffestival.Module.Interface;

public interface DatePickerHeightChangeListener {

    void onChangeHeight(int height);
}

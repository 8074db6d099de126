/*
 * Callback contract that reports a tapped item by its list position only.
 */
package com.cytavio.event.iffestival.Module.Interface;

public interface CommonItemClickListener {

    void onItemClick(int position);
}

/*
 * Single no-argument callback for signalling a filter icon click to an implementer.
 */
package com.cytavio.event.iffestival.Module.Interface;

public interface FilterIconClickListener {

    void OnClickFilterIcon();
}

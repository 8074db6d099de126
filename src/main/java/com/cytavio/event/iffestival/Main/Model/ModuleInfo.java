/*
 * Holds one menu module without setters: a title, a field string, a menu type, an icon string and
 * the Fragment to show, each read back through its getter.
 */
package com.cytavio.event.iffestival.Main.Model;

import android.support.v4.app.Fragment;

public class ModuleInfo {

    private String title;
    private String field;
    private String menuType;
    private Fragment fragment;
    private String icon;

    /**
     * The icon argument comes before the fragment here, which differs from the order the fields
     * are declared in.
     */
    public ModuleInfo(String title, String field, String menuType, String icon, Fragment fragment){
        this.title = title;
        this.field = field;
        this.menuType = menuType;
        this.fragment = fragment;
        this.icon = icon;
    }

    public String getTitle(){
        return this.title;
    }

    public String getField(){
        return this.field;
    }

    public String getIcon(){
        return this.icon;
    }

    public String getMenuType(){ return this.menuType; }

    public Fragment getFragment(){ return this.fragment; }
}

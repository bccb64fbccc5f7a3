/*
 * Stand-in for the MaterialTabs library (it.neokree.materialtabs), which no registry serves:
 * told when a tab of a MaterialTabHost is tapped.
 */
package it.neokree.materialtabs;

public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}

// Stand-in for the expandable list library: a parent row's model, giving its children and whether
// it starts expanded.
package com.bignerdranch.expandablerecyclerview.model;

import java.util.List;

public interface ParentListItem {

    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}

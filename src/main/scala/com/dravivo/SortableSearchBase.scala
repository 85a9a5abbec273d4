/*
 * Abstract search component that adds sort and search bar settings as model properties: a sort
 * bar, a search bar, the search bar type and a wait-for-search flag. Each has a get/set pair and a
 * read* accessor that returns the getter's value.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}

abstract class SortableSearchBase(element: ModelElement) extends SearchComponent(element) {
  @ModelProperty(name = "SortBar")
  private var sortBar: GridSortBar = _
  @ModelProperty(name = "SearchBar")
  private var searchBar: ButtonBar = _
  @ModelProperty(name = "SearchBarType")
  private var searchBarType: SearchBarType = _
  /**
   * Defaults to false until set; the other three fields start as null.
   */
  @ModelProperty(name = "WaitForSearch")
  private var waitForSearch: Boolean = _

  def getSortBar: GridSortBar = sortBar

  def setSortBar(sortBar: GridSortBar): Unit = this.sortBar = sortBar

  def getSearchBar: ButtonBar = searchBar

  def setSearchBar(searchBar: ButtonBar): Unit = this.searchBar = searchBar

  def getSearchBarType: SearchBarType = searchBarType

  def setSearchBarType(searchBarType: SearchBarType): Unit = this.searchBarType = searchBarType

  def isWaitForSearch: Boolean = waitForSearch

  def setWaitForSearch(waitForSearch: Boolean): Unit = this.waitForSearch = waitForSearch

  def readSortBar: GridSortBar = getSortBar

  def readSearchBar: ButtonBar = getSearchBar

  def readSearchBarType: SearchBarType = getSearchBarType

  def readWaitForSearch: Boolean = isWaitForSearch

}

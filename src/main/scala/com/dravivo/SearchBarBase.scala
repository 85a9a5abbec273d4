/*
 * Abstract search component holding a GridSortBar, a ButtonBar for the search bar, a SearchBarType
 * and a wait-for-search flag, each with get, set and Value accessors.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

abstract class SearchBarBase(uuid: UUID, element: ModelElement) extends SearchComponent(uuid, element) {
  @ModelProperty(name = "SortBar")
  private var sortBar: GridSortBar = _

  /**
   * The annotation and field say SearchBar but the type is ButtonBar; the getters return whatever
   * ButtonBar was set, or null.
   */
  @ModelProperty(name = "SearchBar")
  private var searchBar: ButtonBar = _

  @ModelProperty(name = "SearchBarType")
  private var searchBarType: SearchBarType = _

  /**
   * Defaults to false, so isWaitForSearch reads false until setWaitForSearch(true) is called.
   */
  @ModelProperty(name = "WaitForSearch")
  private var waitForSearch: Boolean = _

  def getSortBar: GridSortBar = this.sortBar

  def setSortBar(sortBar: GridSortBar): Unit = this.sortBar = sortBar

  def getSearchBar: ButtonBar = this.searchBar

  def setSearchBar(searchBar: ButtonBar): Unit = this.searchBar = searchBar

  def getSearchBarType: SearchBarType = this.searchBarType

  def setSearchBarType(searchBarType: SearchBarType): Unit = this.searchBarType = searchBarType

  def isWaitForSearch: Boolean = this.waitForSearch

  def setWaitForSearch(waitForSearch: Boolean): Unit = this.waitForSearch = waitForSearch

  def getSortBarValue: GridSortBar = this.getSortBar

  def getSearchBarValue: ButtonBar = this.getSearchBar

  def getSearchBarTypeValue: SearchBarType = this.getSearchBarType

  def isWaitForSearchValue: Boolean = this.isWaitForSearch

  def this(element: ModelElement) = this(null, element)
}

package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

/**
 * Abstract. Every search property starts null or false until set.
 */
abstract class SearchBarBase(uuid: UUID, element: ModelElement) extends AssociationSource(uuid, element) {
  /**
   * SearchSettings has a SortBar property of the same name, held in a separate field.
   */
  @ModelProperty(name = "SortBar")
  private var sortBar: SortBar = _

  @ModelProperty(name = "SearchBar")
  private var searchBar: SearchBarWidget = _

  /**
   * Null until set, like searchBar. Nothing here derives it from searchBar.
   */
  @ModelProperty(name = "SearchBarType")
  private var searchBarType: SearchBarTypeEnum = _

  /**
   * Starts false. It is read through isWaitForSearch and isWaitForSearchValue.
   */
  @ModelProperty(name = "WaitForSearch")
  private var waitForSearch: Boolean = _

  def getSortBar: SortBar = this.sortBar

  def setSortBar(sortBar: SortBar): Unit = this.sortBar = sortBar

  def getSearchBar: SearchBarWidget = this.searchBar

  def setSearchBar(searchBar: SearchBarWidget): Unit = this.searchBar = searchBar

  def getSearchBarType: SearchBarTypeEnum = this.searchBarType

  def setSearchBarType(searchBarType: SearchBarTypeEnum): Unit = this.searchBarType = searchBarType

  def isWaitForSearch: Boolean = this.waitForSearch

  def setWaitForSearch(waitForSearch: Boolean): Unit = this.waitForSearch = waitForSearch

  def getSortBarValue: SortBar = this.getSortBar

  def getSearchBarValue: SearchBarWidget = this.getSearchBar

  def getSearchBarTypeValue: SearchBarTypeEnum = this.getSearchBarType

  def isWaitForSearchValue: Boolean = this.isWaitForSearch

  def this(element: ModelElement) = this(null, element)
}

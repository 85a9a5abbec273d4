/*
 * A read-only mirror of ClientKeys: each labelStringNN, from 01 to 98, forwards to the ClientKeys
 * member with the same number. Because they are defs, they read ClientKeys on every call and hold
 * no value of their own, so any change belongs in ClientKeys. The action classes shown refer to
 * ClientKeys directly, and the notes on individual keys below say where those actions use them.
 */
package com.dravivo

/**
 * Forwards to ClientKeys.
 */
object LabelKeys {

  def labelString01: String = ClientKeys.labelString01
  def labelString02: String = ClientKeys.labelString02
  def labelString03: String = ClientKeys.labelString03
  def labelString04: String = ClientKeys.labelString04
  def labelString05: String = ClientKeys.labelString05
  def labelString06: String = ClientKeys.labelString06
  def labelString07: String = ClientKeys.labelString07
  def labelString08: String = ClientKeys.labelString08
  def labelString09: String = ClientKeys.labelString09
  def labelString10: String = ClientKeys.labelString10
  def labelString11: String = ClientKeys.labelString11
  def labelString12: String = ClientKeys.labelString12
  def labelString13: String = ClientKeys.labelString13
  def labelString14: String = ClientKeys.labelString14
  def labelString15: String = ClientKeys.labelString15
  def labelString16: String = ClientKeys.labelString16
  def labelString17: String = ClientKeys.labelString17
  def labelString18: String = ClientKeys.labelString18
  def labelString19: String = ClientKeys.labelString19
  def labelString20: String = ClientKeys.labelString20
  def labelString21: String = ClientKeys.labelString21
  def labelString22: String = ClientKeys.labelString22
  def labelString23: String = ClientKeys.labelString23
  def labelString24: String = ClientKeys.labelString24
  def labelString25: String = ClientKeys.labelString25
  def labelString26: String = ClientKeys.labelString26
  def labelString27: String = ClientKeys.labelString27
  def labelString28: String = ClientKeys.labelString28
  def labelString29: String = ClientKeys.labelString29
  def labelString30: String = ClientKeys.labelString30
  def labelString31: String = ClientKeys.labelString31
  def labelString32: String = ClientKeys.labelString32
  def labelString33: String = ClientKeys.labelString33
  def labelString34: String = ClientKeys.labelString34
  def labelString35: String = ClientKeys.labelString35
  def labelString36: String = ClientKeys.labelString36
  def labelString37: String = ClientKeys.labelString37
  def labelString38: String = ClientKeys.labelString38
  def labelString39: String = ClientKeys.labelString39
  def labelString40: String = ClientKeys.labelString40
  def labelString41: String = ClientKeys.labelString41
  def labelString42: String = ClientKeys.labelString42
  def labelString43: String = ClientKeys.labelString43
  def labelString44: String = ClientKeys.labelString44
  def labelString45: String = ClientKeys.labelString45
  def labelString46: String = ClientKeys.labelString46
  def labelString47: String = ClientKeys.labelString47
  def labelString48: String = ClientKeys.labelString48
  def labelString49: String = ClientKeys.labelString49
  def labelString50: String = ClientKeys.labelString50
  def labelString51: String = ClientKeys.labelString51
  def labelString52: String = ClientKeys.labelString52
  def labelString53: String = ClientKeys.labelString53
  def labelString54: String = ClientKeys.labelString54
  /**
   * CreateObjectAction returns the new object under the ClientKeys value of this key.
   */
  def labelString55: String = ClientKeys.labelString55
  /**
   * CreateObjectAction reads the entity name from the request under this key.
   */
  def labelString56: String = ClientKeys.labelString56
  def labelString57: String = ClientKeys.labelString57
  /**
   * DeleteObjectsAction reads its array of identifier strings under this key.
   */
  def labelString58: String = ClientKeys.labelString58
  def labelString59: String = ClientKeys.labelString59
  def labelString60: String = ClientKeys.labelString60
  /**
   * CommitObjectAction puts 560 under this key when commit returns null.
   */
  def labelString61: String = ClientKeys.labelString61
  def labelString62: String = ClientKeys.labelString62
  /**
   * CommitObjectAction reads the identifier of the object to commit under this key.
   */
  def labelString63: String = ClientKeys.labelString63
  def labelString64: String = ClientKeys.labelString64
  def labelString65: String = ClientKeys.labelString65
  def labelString66: String = ClientKeys.labelString66
  def labelString67: String = ClientKeys.labelString67
  def labelString68: String = ClientKeys.labelString68
  def labelString69: String = ClientKeys.labelString69
  def labelString70: String = ClientKeys.labelString70
  def labelString71: String = ClientKeys.labelString71
  def labelString72: String = ClientKeys.labelString72
  def labelString73: String = ClientKeys.labelString73
  def labelString74: String = ClientKeys.labelString74
  def labelString75: String = ClientKeys.labelString75
  def labelString76: String = ClientKeys.labelString76
  def labelString77: String = ClientKeys.labelString77
  def labelString78: String = ClientKeys.labelString78
  def labelString79: String = ClientKeys.labelString79
  def labelString80: String = ClientKeys.labelString80
  def labelString81: String = ClientKeys.labelString81
  def labelString82: String = ClientKeys.labelString82
  def labelString83: String = ClientKeys.labelString83
  def labelString84: String = ClientKeys.labelString84
  def labelString85: String = ClientKeys.labelString85
  def labelString86: String = ClientKeys.labelString86
  def labelString87: String = ClientKeys.labelString87
  def labelString88: String = ClientKeys.labelString88
  def labelString89: String = ClientKeys.labelString89
  def labelString90: String = ClientKeys.labelString90
  /**
   * CreateObjectAction takes this value as its action name.
   */
  def labelString91: String = ClientKeys.labelString91
  /**
   * CommitObjectAction takes this value as its action name.
   */
  def labelString92: String = ClientKeys.labelString92
  /**
   * ChangeObjectsAction takes this value as its action name.
   */
  def labelString93: String = ClientKeys.labelString93
  /**
   * DeleteObjectsAction takes this value as its action name.
   */
  def labelString94: String = ClientKeys.labelString94
  def labelString95: String = ClientKeys.labelString95
  def labelString96: String = ClientKeys.labelString96
  def labelString97: String = ClientKeys.labelString97
  def labelString98: String = ClientKeys.labelString98

}

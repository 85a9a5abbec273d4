/*
 * Holds one sort key, a member name and a direction, both changeable after construction.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.requests.ISortExpression;

public class SortExpressionImpl implements ISortExpression
{
  private String memberName;
  private SortDirection direction;

  public SortExpressionImpl(String memberName, SortDirection direction)
  {
    this.memberName = memberName;
    this.direction = direction;
  }

  @Override
  public SortDirection getDirection()
  {
    // A null direction, whether from the constructor or setDirection, reads as ascending.
    if (direction == null)
      return SortDirection.ASC;
    return direction;
  }

  @Override
  public String getMemberName()
  {
    return memberName;
  }

  public void setDirection(SortDirection direction)
  {
    this.direction = direction;
  }

  public void setMemberName(String memberName)
  {
    this.memberName = memberName;
  }
}

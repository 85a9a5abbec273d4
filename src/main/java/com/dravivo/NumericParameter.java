/*
 * Converts the decimal criteria of a numeric report attribute into [minimum, maximum] pairs,
 * filling unset bounds with Long.MIN_VALUE and Long.MAX_VALUE. toValueMap then packs those pairs
 * under "values", turning the two sentinels into negative and positive infinity, next to an
 * "isRange" entry.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class NumericParameter extends AbstractParameter
{
  public NumericParameter(Attribute definition, Set<String> keys)
  {
    super(definition, keys);
  }

  public HashMap<String, Object> toValueMap()
  {
    HashMap valueMap = new LinkedHashMap();
    // The isRange entry is the lower-case text of the attribute's isRequired result, "true" or
    // "false".
    valueMap.put("isRange", 
      Boolean.toString(this.definition
      .isRequired()).toLowerCase(Locale.ENGLISH));

    List<BigDecimal[]> numericRanges = getNumericRanges();

    List jsonRanges = new ArrayList(numericRanges.size());

    for (BigDecimal[] range : numericRanges)
    {
      ArrayList jsonRange = new ArrayList(range.length);

      for (BigDecimal value : range)
      {
        // A bound is sent as an infinity whenever its long value equals a sentinel, including a
        // set bound that happens to equal it.
        if (value.longValue() == -9223372036854775808L)
          jsonRange.add(Double.valueOf(Double.NEGATIVE_INFINITY));
        else if (value.longValue() == 9223372036854775807L)
          jsonRange.add(Double.valueOf(Double.POSITIVE_INFINITY));
        else {
          jsonRange.add(value);
        }
      }
      jsonRanges.add(jsonRange);
    }

    valueMap.put("values", jsonRanges);
    return valueMap;
  }

  public List<BigDecimal[]> getNumericRanges()
  {
    List ranges = new ArrayList();
    // Only matching criteria count, and any matching criterion other than a DecimalCriterion
    // throws.
    for (Criterion criterion : this.definition.getCriteria())
    {
      if (criterion.matches(this.keys))
      {
        if ((criterion instanceof DecimalCriterion))
        {
          DecimalCriterion numericCriterion = (DecimalCriterion)criterion;
          BigDecimal[] range;
          // Float attributes keep the criterion's decimal bounds; every other type truncates them
          // to long, so a minimum of 2.7 becomes 2.
          if (this.definition.getType() == IMetaPrimitive.PrimitiveType.Float)
          {
            range = new BigDecimal[2];
            range[0] = (numericCriterion.isMinimumSet() ? numericCriterion.getMinimum() : new BigDecimal(Long.MIN_VALUE));
            range[1] = (numericCriterion.isMaximumSet() ? numericCriterion.getMaximum() : new BigDecimal(9223372036854775807L));
          }
          else
          {
            range = new BigDecimal[2];
            range[0] = new BigDecimal(numericCriterion.isMinimumSet() ? numericCriterion.getMinimum().longValue() : -9223372036854775808L);
            range[1] = new BigDecimal(numericCriterion.isMaximumSet() ? numericCriterion.getMaximum().longValue() : 9223372036854775807L);
          }
          ranges.add(range);
        }
        else
        {
          throw new DravivoRuntimeException("Invalid constraint for numeric parameter type: " + criterion);
        }
      }
    }
    return ranges;
  }
}

/*
 * Lists the enumeration options of a report attribute that apply to the parameter keys.
 * collectEnumEntries walks the attribute's mappings from option key to key set. It keeps each
 * option whose set shares a key with the parameter and whose reference resolves. Both public
 * methods rebuild that map on every call.
 */
package com.dravivo;

import com.dravivo.core.component.ICore;
import com.dravivo.systemwideinterfaces.core.IContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnumParameter extends AbstractParameter
{
  private final IContext context;
  private final ICore core;

  public EnumParameter(IContext context, ICore core, Attribute definition, Set<String> keys)
  {
    super(definition, keys);
    this.core = core;
    this.context = context;
  }

  private HashMap<String, EnumOption> collectEnumEntries()
  {
    // LinkedHashMap keeps the mapping order; options with the same key overwrite one another but
    // keep the first position.
    HashMap optionsMap = new LinkedHashMap();

    Map mappings = this.definition.getMappings();
    if (mappings != null)
    {
      for (Map.Entry mapping : (Set<Map.Entry>) mappings.entrySet())
      {
        String optionKey = (String)mapping.getKey();
        if (!AbstractParameter.intersects((Set)mapping.getValue(), this.keys))
        {
          continue;
        }
        EnumOption option = this.definition.getReference(optionKey);
        if (option == null)
        {
          continue;
        }
        optionsMap.put(option.getKey(), option);
      }
    }

    return optionsMap;
  }

  public HashMap<String, String> getEnumCaptions()
  {
    HashMap optionsMap = collectEnumEntries();
    HashMap captionsMap = new LinkedHashMap(optionsMap.size());

    for (EnumOption option : (Collection<EnumOption>) optionsMap.values()) {
      // Each caption is resolved from the option's caption key through the core's
      // internationalized strings for this context, in the same order getEnumKeys returns.
      captionsMap.put(option.getKey(), this.core.getInternationalizedString(this.context, option.getCaptionKey(), new Object[0]));
    }
    return captionsMap;
  }

  public List<String> getEnumKeys()
  {
    HashMap optionsMap = collectEnumEntries();
    List keys = new ArrayList(optionsMap.size());

    Collection<EnumOption> options = optionsMap.values();
    for (EnumOption option : options) {
      keys.add(option.getKey());
    }
    return keys;
  }
}

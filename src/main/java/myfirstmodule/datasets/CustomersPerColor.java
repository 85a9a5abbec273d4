package myfirstmodule.datasets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.dravivo.core.component.ICore;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.UserAction;
import com.dravivo.webui.reporting.DataSetResult;
import com.dravivo.webui.reporting.IDataSetParameter;

/**
 * Java data set MyFirstModule.CustomersPerColor: the number of customers of each color, by color name,
 * counting the customers whose age is in the Age range (when given).
 */
public class CustomersPerColor extends UserAction<DataSetResult> {
  private final Integer limit;
  private final Integer offset;
  private final IDataSetParameter<Long> age;

  public CustomersPerColor(IContext context, Integer limit, Integer offset, IDataSetParameter<Long> age) {
    super(context);
    this.limit = limit;
    this.offset = offset;
    this.age = age;
  }

  @Override
  public DataSetResult execute() throws Exception {
    ICore core = getContext().getSession().getComponent().core();
    Map<String, Long> customers = new TreeMap<String, Long>();
    for (IDravivoObject customer : core.retrieveXPathQuery(getContext(), "//MyFirstModule.Customer", 0, 0, null)) {
      Integer customerAge = customer.getValue(getContext(), "Age");
      if (age != null && (customerAge == null || (age.mustApplyBegin() && customerAge < age.getBegin())
          || (age.mustApplyEnd() && customerAge > age.getEnd()))) {
        continue;
      }
      String color = customer.getValue(getContext(), "Color");
      customers.merge(color == null ? "" : color, 1L, Long::sum);
    }
    Map<String, String> columns = new LinkedHashMap<String, String>();
    columns.put("Color", "String");
    columns.put("Customers", "Long");
    DataSetResult result = new DataSetResult(columns);
    List<String> colors = new ArrayList<String>(customers.keySet());
    int from = offset == null ? 0 : Math.min(offset, colors.size());
    int to = limit == null ? colors.size() : Math.min(from + limit, colors.size());
    for (String color : colors.subList(from, to)) {
      result.addRow(color, customers.get(color));
    }
    result.setTotalResultCount(colors.size());
    return result;
  }
}

/*
 * Answers the client's request for a report's parameter choices. For each attribute the user's
 * roles allow, it builds a parameter object for that attribute's type and stores its options under
 * the attribute's name. The response is {"report": {"params": {...}}}, or an empty report map for
 * any action other than retrieve_params.
 */
package com.dravivo;

import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogManager;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class ReportParamsHandler extends ClientAction {
		private final ReportDefinitionLoader reportManager;
		private final ICore core;
		private final ILogManager logManager;

		public ReportParamsHandler(ReportDefinitionLoader reportManager, ILogManager logManager) {
			this.logManager = logManager;
			setActionKey(ClientKeys.reportParams());
			this.reportManager = reportManager;
			this.core = reportManager.getComponent().core();
		}

		@Override
		public Map<String, Object> execute(JSONObject params) throws Exception {

			ILogNode reportNode = logManager.getLogNode("Reporting");
			// actiontype is required: JSONObject.get throws when it is missing, and a value that
			// is not a string fails the cast.
			String actionType = (String) params.get("actiontype");

			LinkedHashMap<String, Object> report = new LinkedHashMap<String, Object>();

			if (actionType.equals("retrieve_params")) {

				Map<String, Object> paramsMap = new HashMap<String, Object>();
				// The params map is placed in the report before it is filled, so it is present
				// even when no attribute qualifies.
				report.put("params", paramsMap);

				UUID reportUUID = UUID.fromString(params.getString("reportid"));

				Entity entity = reportManager.getReport(reportUUID);

				if (entity.getAttributes() != null) {

					Collection<Attribute> attributeNames = entity
							.getAttributes();

					if (attributeNames != null) {

						Set<String> roleNames = getContext().getSession()
								.getUserRolesNames();

						for (Attribute reportAttribute : attributeNames) {

							// Attributes whose matchesValues check fails for the session's role
							// names are left out entirely.
							if (reportAttribute.matchesValues(roleNames)) {

								String fullParamName = reportAttribute.getName();

								// The guard skips building the message string when debug logging
								// is off.
								if (reportNode.isDebugEnabled()) {

									reportNode.debug("Report parameter " + fullParamName);
								}

								PrimitiveType type = reportAttribute.getType();

								// With no primitive type, the options come from ObjectParameter
								// and are added only when it returns a map.
								if (type == null) {

									ObjectParameter objectParamType = new ObjectParameter(
											getContext(), core, reportAttribute, roleNames, entity, logManager);

									Map<String, String> objectMap = objectParamType.getObjectOptions();
									
									if (objectMap != null) {
										// paramsMap is a HashMap, so two attributes with the same
										// name leave only the later one's options.
										paramsMap.put(fullParamName, objectMap);
									}

							
								} else {
									// Primitive types not listed in this switch add no entry.
									switch (type) {
									case Integer:
									case Long:
									case Currency:
									case Float:
									case AutoNumber:
										NumericParameter numericParam = new NumericParameter(
												reportAttribute, roleNames);

										paramsMap.put(fullParamName, numericParam.toValueMap());

										break;
									case DateTime:
										DateTimeParameter dateTimeParam = new DateTimeParameter(
												getContext(), reportAttribute, roleNames, logManager);

										paramsMap.put(fullParamName, dateTimeParam.getDateRangeLists());

										break;
									case Enum:
										EnumParameter enumParam = new EnumParameter(
												getContext(), core, reportAttribute, roleNames);
										
										paramsMap.put(fullParamName, enumParam.getEnumCaptions());

										break;
									case Boolean:
										BooleanParam booleanParam = new BooleanParam(reportAttribute, roleNames);
										// The booleans are sent as the strings "true" and/or
										// "false".
										paramsMap.put(fullParamName, booleanParam.getStringValues());
										break;
									}
								}

							}
						}
					}
				}

			}

			Map<String, Object> retVal = new LinkedHashMap<String, Object>();
			retVal.put("report", report);

			return retVal;
		}

}

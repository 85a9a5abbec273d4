/*
 * Decides whether a column definition change needs database work, and records the outcome on a
 * ColumnChangeFlags object. applyColumnChange runs a length check and then a type-conversion
 * classification, and each may set flags. If either reports a change, the column change's new and
 * old expressions are passed through the matching column mappings of the new and old tables. The
 * classification marks a type change either as convertible, or as needing the column recreated
 * with data loss. For a String source column, the result depends on its length compared with a
 * fixed text width for each target type.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

public class ColumnChangeChecker {

	protected static boolean applyColumnChange(
			ColumnMeta oldColumnMeta, ColumnMeta newColumnMeta, 
			ColumnChangeFlags flags, ValueConverter valueConverter) {
		
		// The length check runs first, but classifyConversion below is called whatever this
		// returns, so flags from both checks are always recorded.
		boolean columnChanged = checkColumnChange(oldColumnMeta, newColumnMeta, flags);
		
		if (classifyConversion(oldColumnMeta, newColumnMeta, flags)) {
			columnChanged = true;
		}
		
		if (columnChanged) {
			// Only mappings in the new table that contain the new column's name, and that also
			// exist by name in the old table, rewrite the expressions. The new expression goes
			// through the new mapping and the old expression through the old mapping of the same
			// name.
			for (ColumnMapping mapping : newColumnMeta.getTableMeta().getColumnMappings()) {
				ColumnMapping oldMapping = oldColumnMeta.getTableMeta().findColumnMapping(mapping.getName());
				if (mapping.findColumn(newColumnMeta.getName()) != null && oldMapping != null) {
					ColumnChange change = flags.getColumnChange();
					change.setNewExpression(valueConverter.applyMapping(change.getNewExpression(), mapping));
					change.setOldExpression(valueConverter.applyMapping(change.getOldExpression(), oldMapping));
				}
			}
		}
		return columnChanged;
	}
	
	private static boolean checkColumnChange(
			ColumnMeta oldColumnMeta, ColumnMeta newColumnMeta, ColumnChangeFlags flags) {
		
		// Only an old String, HashString or Enum column can report a length change, and only when
		// the lengths differ and this is not an Enum growing into an Enum. For example, String 100
		// to 200 sets the flag, Enum 50 to 80 does not, and Enum 80 to 50 does. The old type alone
		// decides this, so String 100 to Integer with a different length also sets the flag.
		if ((oldColumnMeta.getType() != IMetaPrimitive.PrimitiveType.String
				&& oldColumnMeta.getType() != IMetaPrimitive.PrimitiveType.HashString
				&& oldColumnMeta.getType() != IMetaPrimitive.PrimitiveType.Enum)
						|| oldColumnMeta.getLength() == newColumnMeta.getLength()
						|| (oldColumnMeta.getType() == IMetaPrimitive.PrimitiveType.Enum
							&& newColumnMeta.getType() == IMetaPrimitive.PrimitiveType.Enum
							&& newColumnMeta.getLength() > oldColumnMeta.getLength())) {
			return false;
		}
		flags.setLengthChanged(true);
		return true;
	}

	private static boolean classifyConversion(
			ColumnMeta oldColumnMeta, ColumnMeta newColumnMeta, ColumnChangeFlags flags) {
		
		// Pairs that isTypeChanged treats as unchanged leave the flags untouched and report false.
		if (!isTypeChanged(oldColumnMeta, newColumnMeta)) {
			return false;
		}
		
		IMetaPrimitive.PrimitiveType oldType = oldColumnMeta.getType();
		IMetaPrimitive.PrimitiveType newType = newColumnMeta.getType();
		
		switch(newType) {
		case AutoNumber:
		case Long:
				switch(oldType) {
				case AutoNumber:
				case Long:
					flags.setRecreateColumn(true);
					flags.setDataLoss(true);
					break;
				case Currency:
				case Float:
					flags.setConvertible(true);
					break;
				// For example, String(30) to Long converts because 30 is at least 20, while
				// String(10) is recreated with data loss; a length of 0 always counts as
				// convertible.
				case String:
					if (oldColumnMeta.getLength() == 0 
							|| oldColumnMeta.getLength() >= getColumnLength(newType)) {
						flags.setConvertible(true);
					}
					else {
						flags.setRecreateColumn(true);
						flags.setDataLoss(true);
					}
					break;
				default:
					flags.setRecreateColumn(true);
					flags.setDataLoss(true);
					break;
				}
			break;
		// Binary, DateTime, String, HashString and Enum targets are always recreated with data
		// loss, whatever the source type.
		case Binary:
			flags.setRecreateColumn(true);
			flags.setDataLoss(true);
			break;
		case Boolean:
			// Only a String source can convert to Boolean, and only with a length of 0 or at least
			// 5; String(4) is recreated.
			if (oldType == IMetaPrimitive.PrimitiveType.String) {
				if (oldColumnMeta.getLength() == 0 
						|| oldColumnMeta.getLength() >= getColumnLength(newType)) {
					flags.setConvertible(true);
				}
				else {
					flags.setRecreateColumn(true);
					flags.setDataLoss(true);
				}
			}
			else {
				flags.setRecreateColumn(true);
				flags.setDataLoss(true);
			}
			break;
		case Currency:
		case Float:
			switch(oldType) {
			// The length test applies to all three sources against a width of 24, so a Long column
			// whose length is 0 converts, as does String(30).
			case AutoNumber:
			case Long:
			case String:
				if (oldColumnMeta.getLength() == 0 
						|| oldColumnMeta.getLength() >= getColumnLength(newType)) {
					flags.setConvertible(true);
				}
				else {
					flags.setRecreateColumn(true);
					flags.setDataLoss(true);
				}
				break;
			default:
				flags.setRecreateColumn(true);
				flags.setDataLoss(true);
				break;
			} 
			break;
		case DateTime:
			flags.setRecreateColumn(true);
			flags.setDataLoss(true);
			break;
		case HashString:
		case String:
		case Enum:
				flags.setRecreateColumn(true);
				flags.setDataLoss(true);
			break;
		case Integer:
				// Numeric sources convert to Integer unconditionally; a String needs a length of 0
				// or at least 11.
				switch(oldType) {
				case AutoNumber:
				case Long:
				case Currency:
				case Float:
					flags.setConvertible(true);
					break;
				case String:
					if (oldColumnMeta.getLength() == 0 
							|| oldColumnMeta.getLength() >= getColumnLength(newType)) {
						flags.setConvertible(true);
					}
					else {
						flags.setRecreateColumn(true);
						flags.setDataLoss(true);
					}
					break;
				default:
					flags.setRecreateColumn(true);
					flags.setDataLoss(true);
					break;
				}
			break;
		// A target type without a case here throws, so each new PrimitiveType needs its own
		// branch.
		default:
			throw new ConnectionBusRuntimeException("Unknown primitive type " + newType);
		}
		return true;
	}
	
	/**
	 * Returns false for equal types and for the pairs treated as compatible: AutoNumber and Long
	 * either way, Float and Currency either way, and String to HashString or to Enum. The reverse,
	 * such as HashString to String, counts as a change.
	 */
	private static boolean isTypeChanged(ColumnMeta oldColumnMeta, ColumnMeta newColumnMeta) {
		IMetaPrimitive.PrimitiveType oldType = oldColumnMeta.getType();
		IMetaPrimitive.PrimitiveType newType = newColumnMeta.getType();
		if (oldType == newType) {
			return false;
		}
		if ((oldType == IMetaPrimitive.PrimitiveType.AutoNumber && newType == IMetaPrimitive.PrimitiveType.Long)
			|| (oldType == IMetaPrimitive.PrimitiveType.Long && newType == IMetaPrimitive.PrimitiveType.AutoNumber)
			|| (oldType == IMetaPrimitive.PrimitiveType.Float && newType == IMetaPrimitive.PrimitiveType.Currency)
			|| (oldType == IMetaPrimitive.PrimitiveType.Currency && newType == IMetaPrimitive.PrimitiveType.Float)
			|| (oldType == IMetaPrimitive.PrimitiveType.String && newType == IMetaPrimitive.PrimitiveType.HashString)
			|| (oldType == IMetaPrimitive.PrimitiveType.String && newType == IMetaPrimitive.PrimitiveType.Enum)
		) {
			return false;
		}
		return true;
	}
	
	/**
	 * Gives the minimum length a String source column must have to convert into the given type.
	 * classifyConversion calls it only for the six types listed here, so the throw is not reached
	 * from there.
	 */
	private static int getColumnLength(IMetaPrimitive.PrimitiveType type) {
		switch(type) {
		case AutoNumber:
		case Long:
			return 20;
		case Currency:
		case Float:
			return 24;
		case Boolean:
			return 5;
		case Integer:
			return 11;
		default:
			throw new ConnectionBusRuntimeException("Type " + type 
					+ " should not be converted to string column");
		}
	}
}

/*
 * Describes the metadata behind one selected member, which is a primitive, an association or a
 * whole meta object, together with the aliases that place it in a query. Each constructor sets one
 * of the three, and the getters derive the owning meta object, FROM alias and member name from
 * whichever is present, with explicitly set values taking precedence.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

public class SelectColumnInfo 
{
	/**
	 * Package-private, so classes in this package can read and set these directly; with no equals
	 * override, sets hold instances of this class by identity.
	 */
	IMetaPrimitive primitive;
	IMetaAssociation association;
	IMetaObject metaobject;
	IMetaObject associatedMetaobject;
	String fromAlias;
	String sourceAlias;
	String destinationAlias;
	String associationParentAlias;
	String associationParentIdColumn;
	
	public SelectColumnInfo(IMetaPrimitive primitive)
	{
		this.primitive = primitive;
	}
	
	public SelectColumnInfo(IMetaAssociation association)
	{
		this.association = association;
	}

	public SelectColumnInfo(IMetaObject metaobject)
	{
		this.metaobject = metaobject;
	}
	
	/**
	 * Prefers an explicitly set meta object, then the primitive's parent, then the association's
	 * parent; if all three are null the association call throws NullPointerException.
	 */
	public IMetaObject getMetaobject() 
	{
		if(metaobject != null)
		{
			return metaobject;
		}
		if(primitive != null)
		{
			return primitive.getParent();
		}
		else
		{
			return association.getParent();
		}
	}

	/**
	 * Falls back to the owning meta object's name, resolved through getMetaobject, when no alias
	 * was set.
	 */
	public String getFromAlias() 
	{
		if (fromAlias != null) 
		{
			return fromAlias;
		}
		return this.getMetaobject().getName();
	}

	public SelectColumnInfo setFromAlias(final String fromAlias) 
	{
		this.fromAlias = fromAlias;
		return this;
	}

	/**
	 * Null for an instance built from a meta object alone.
	 */
	public String getMemberName() 
	{
		if (primitive != null) 
		{
			return primitive.getName();
		} 
		else
		if (association != null) 
		{
			return association.getName();
		}
		return null;
	}

	public SelectColumnInfo setMetaobject(IMetaObject metaobject)
	{
		this.metaobject = metaobject;
		return this;
	}
	
    public String getAssociationParentAlias() {
		return this.associationParentAlias;
	}

	public SelectColumnInfo setAssociationParentAlias(final String associationParentAlias) {
		this.associationParentAlias = associationParentAlias;
		return this;
	}

	public String getDestinationAlias() 
	{
		return destinationAlias;
	}

	public SelectColumnInfo setDestinationAlias(String destinyAlias) 
	{
		this.destinationAlias = destinyAlias;
		return this;
	}

	public String getSourceAlias() {
		return sourceAlias;
	}

	public SelectColumnInfo setSourceAlias(String sourceAlias) {
		this.sourceAlias = sourceAlias;
		return this;
	}

	public IMetaAssociation getAssociation() {
		return association;
	}
	
	public final String getAssociationParentIdColumn()
	{
		return this.associationParentIdColumn;
	}

	public final SelectColumnInfo setAssociationParentIdColumn(final String associationParentIdColumn)
	{
		this.associationParentIdColumn = associationParentIdColumn;
		return this;
	}
	
	public final IMetaObject getAssociatedMetaobject()
	{
		return this.associatedMetaobject;
	}

	public final SelectColumnInfo setAssociatedMetaobject(final IMetaObject associatedMetaobject)
	{
		this.associatedMetaobject = associatedMetaobject;
		return this;
	}
}

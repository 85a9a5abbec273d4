/*
 * Finds the objects a document template's data views, grids, image viewers and attribute
 * references need. Each grid or data view lookup first checks the prefetched lists keyed by
 * element name; otherwise it starts from a parent object id and follows a microflow, an
 * association path or an XPath query built from the path. objectsById caches objects by id: the
 * constructor seeds it from the prefetched lists, and retrieveCachedObject and
 * retrieveObjectsByPath add what the core returns. The grid and data view lookups wrap
 * CoreException in DravivoRuntimeException, while the path and attribute lookups declare it.
 */
package com.dravivo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.dravivo.core.CoreException;
import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.objectmanagement.member.DravivoObjectReference;
import com.dravivo.core.objectmanagement.member.DravivoObjectReferenceSet;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;
import com.dravivo.util.paths.AttributePath;
import com.dravivo.util.paths.MetaObjectPath;
import com.dravivo.util.paths.MetaObjectPathStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectRetriever
{

    /**
     * Cache shared by every lookup; an id mapped to null records that the core found no object for
     * it.
     */
    private final Map<IDravivoIdentifier, IDravivoObject> objectsById;
    private final ICore core;
    private final IContext context;
    /**
     * Prefetched results keyed by data view or grid name; an entry here, even null or empty, takes
     * precedence over any retrieval.
     */
    private final Map<String, List<IDravivoObject>> objectsByName;

    public ObjectRetriever(LocalComponent iCore, IContext iContext, Map<String, List<IDravivoObject>> prefetchedData)
    {
        this.core = iCore.core();
        this.context = iContext;
        objectsByName = prefetchedData;
        objectsById = new HashMap<IDravivoIdentifier, IDravivoObject>();
        // If two prefetched lists hold the same id, the object from the list iterated later
        // replaces the earlier one.
        for (List<IDravivoObject> objects : prefetchedData.values())
            for (IDravivoObject object : objects)
            {
                objectsById.put(object.getId(), object);
            }
    }

    /**
     * A prefetched entry for the data view name wins. Otherwise the object for dravivoObjectId is
     * resolved and either passed to the data view's microflow, when one is named, or followed
     * along its entity path, which must be a reference path. A null id, a missing object or an
     * empty result gives null; more than one object is an error.
     */
    public IDravivoObject retrieveDataViewObject(Long dravivoObjectId, DocumentTemplateDataView dataView)
    {
        if (objectsByName.containsKey(dataView.getName()))
        {
            // dravivoObjectId is ignored on this branch: a prefetched list [x] returns x whatever
            // id was passed.
            List<IDravivoObject> o = objectsByName.get(dataView.getName());
            if (o == null || o.size() == 0)
                return null;
            if (o.size() > 1)
                throw new DravivoRuntimeException("Expected one object for dataview " + dataView.getName());
            return o.get(0);
        }

        IDravivoObject dravivoObject = retrieveObjectById(dravivoObjectId);
        if (dravivoObject == null)
            return null;

        try
        {
            String microflowName = dataView.getMicroflow();
            if (!microflowName.isEmpty())
            {
                // The microflow gets the parent object as its argument, and its result is cast to
                // IDravivoObject, so any other result type fails with ClassCastException.
                return (IDravivoObject) core.execute(context, microflowName, dravivoObject);
            }
            else
            {
                MetaObjectPath path = new MetaObjectPath(dataView.getEntityPath());
                if (!path.isReferencePath())
                    throw new DravivoRuntimeException("No datasource found for retrieving data for nested dataview "
                            + dataView.getName());
                List<IDravivoObject> associatedData = core.retrieveByPath(context, dravivoObject,
                        path.getAssociationPath());
                if (associatedData.size() == 1)
                {
                    return associatedData.get(0);
                }
                else if (associatedData.size() > 1)
                    throw new DravivoRuntimeException("Expected 1 object but retrieved " + associatedData.size()
                            + " while retrieving data for nested dataview " + dataView.getName());
                return null;
            }
        }
        catch (CoreException ex)
        {
            throw new DravivoRuntimeException(ex);
        }
    }

    /**
     * Returns the prefetched list itself when the grid name is present, or a new empty list when
     * the name maps to null. Otherwise, after resolving the parent, it tries in order: the grid's
     * data source microflow; an XPath query when sort items exist; a walk from the parent when the
     * first step is one of its parent associations; the core's path retrieval for a one-step path;
     * an unsorted XPath query when the parent and all steps are persistable.
     */
    public List<IDravivoObject> retrieveGridObjects(Long parentDravivoObjectId, DocumentElement grid)
    {
        if (this.objectsByName.containsKey(grid.getName()))
        {
            List<IDravivoObject> l = this.objectsByName.get(grid.getName());
            if (l == null)
                return new ArrayList<IDravivoObject>();
            return l;
        }

        IDravivoObject dravivoObject = retrieveObjectById(parentDravivoObjectId);
        if (dravivoObject == null)
            return new ArrayList<IDravivoObject>();

        String xpath;
        MetaObjectPath path;
        DocumentTemplateGridSortBar sortBar;

        if (grid instanceof DataGridElement)
        {
            DataGridElement dataGrid = (DataGridElement) grid;
            // xpath holds the data source microflow name; when non-empty it is executed with the
            // parent object and its result is cast to a list.
            xpath = dataGrid.getDataSourceMicroflow();
            path = new MetaObjectPath(dataGrid.getEntityPath());
            sortBar = dataGrid.getSortBar();
        }
        else if (grid instanceof DocumentTemplateTemplateGrid)
        {
            DocumentTemplateTemplateGrid dataGrid = (DocumentTemplateTemplateGrid) grid;
            xpath = dataGrid.getDataSourceMicroflow();
            path = new MetaObjectPath(dataGrid.getEntityPath());
            sortBar = dataGrid.getSortBar();
        }
        else
        {
            throw new IllegalArgumentException("grid is not a data grid or template grid");
        }
        try
        {
            if (!xpath.isEmpty())
            {
                return (List<IDravivoObject>) core.execute(this.context, xpath, dravivoObject);
            }
            else
            {
                if (!path.isReferencePath())
                    throw new DravivoRuntimeException("no datasource found for retrieving data for nested datagrid "
                            + grid.getName());
                else
                {
                    if (sortBar.getSortItems().size() > 0)
                    {
                        // Build a Map of sort order
                        LinkedHashMap<String, String> sortOrder = new LinkedHashMap<String, String>();
                        // LinkedHashMap keeps sort items in template order; two items on the same
                        // sort path leave one entry at the first item's position with the later
                        // item's direction.
                        for (DocumentTemplateGridSortItem si : sortBar.getSortItems())
                        {
                            AttributePath attributePath = new AttributePath(si.getSortAttribute());
                            sortOrder.put(attributePath.getSortOrderPath(), si.getSortOrder().toString());
                        }
                        return retrieveObjectsByXPath(path, sortOrder, dravivoObject);
                    }

                    // isNonAssociationPath is false when the parent's meta object has a parent
                    // association named by the first step, and that case is walked step by step
                    // from the object itself.
                    if (!isNonAssociationPath(dravivoObject, path))
                        return retrieveObjectsByPath(dravivoObject, path);

                    else if (path.getSteps().size() == 1)
                    {
                        // A longer path in the other direction needs an XPath query, which is
                        // attempted only when every object involved is persistable.
                        return core.retrieveByPath(context, dravivoObject, path.getAssociationPath());
                    }
                    else if (dravivoObject.getMetaObject().isPersistable() && !hasNonPersistableStep(path))
                    {
                        return retrieveObjectsByXPath(path, new LinkedHashMap<String, String>(), dravivoObject);
                    }
                    else
                    {
                        throw new DravivoRuntimeException("Can not obtain objects for grid "
                                + grid.getName()
                                + " because the template defines a reversed n-deep path with nonpersistent objects");
                    }
                }
            }
        }
        catch (CoreException ex)
        {
            throw new DravivoRuntimeException(ex);
        }
    }

    /**
     * Only the first step is checked, so the path needs at least one step; an empty step list
     * makes get(0) throw.
     */
    private boolean isNonAssociationPath(IDravivoObject dravivoObject, MetaObjectPath path)
    {
        return dravivoObject.getMetaObject().getMetaAssociationParent(path.getSteps().get(0).getAssociationName()) == null;
    }

    /**
     * Each step's meta object is looked up by name through the core; the first non-persistable one
     * returns true.
     */
    private boolean hasNonPersistableStep(MetaObjectPath path)
    {
        for (MetaObjectPathStep step : (List<MetaObjectPathStep>) (List<?>) path.getSteps())
        {
            if (!core.getMetaObject(step.getMetaObjectName()).isPersistable())
                return true;
        }
        return false;
    }

    /**
     * The entity path is parsed as a plain meta object path; a non-reference path returns the
     * object itself.
     */
    public IDravivoObject retrieveObjectByPath(Long dravivoObjectId, DocumentTemplateDynamicImageViewer dynamicImageViewer)
            throws CoreException
    {
        IDravivoObject dravivoObject = retrieveObjectById(dravivoObjectId);
        if (dravivoObject == null)
            return null;
        return retrieveAssociatedObjectByPath(dravivoObject, dynamicImageViewer.getEntityPath(), false);
    }

    /**
     * Only the object-path part of the attribute path is followed, giving the object that owns the
     * attribute.
     */
    public IDravivoObject retrieveObjectByAttributePath(Long dravivoObjectId, AttributePathReference attributePathReference)
            throws CoreException
    {
        IDravivoObject dravivoObject = retrieveObjectById(dravivoObjectId);
        if (dravivoObject == null)
            return null;
        return retrieveAssociatedObjectByPath(dravivoObject, attributePathReference.getAttributePath(), true);
    }

    /**
     * A null id gives null without a core call; other ids go through the cache, so a repeated id
     * needs no second round trip.
     */
    public IDravivoObject retrieveObjectById(Long dravivoObjectId)
    {
        if (dravivoObjectId == null)
            return null;
        return retrieveCachedObject(core.createDravivoIdentifier(dravivoObjectId));
    }

    /**
     * Walks the steps from dravivoObject. A single reference moves to the referenced object
     * through the cache, and an empty one stops the walk with nothing added. A reference set adds
     * the attribute member of every object in it, taking cached ones from objectsById and fetching
     * the rest in one retrieveIdList call, and the walk continues from the same object. The last
     * object's own member is added only if the last reference step was single; a path with no
     * steps returns just dravivoObject's member.
     */
    public List<IDravivoObjectMember<?>> retrieveAttributeMembers(IDravivoObject dravivoObject, AttributePath attributePath)
            throws CoreException
    {
        List<MetaObjectPathStep> pathSteps = (List<MetaObjectPathStep>) (List<?>) attributePath.getMetaObjectPath().getSteps();
        IDravivoObject memberObject = dravivoObject; // might be a different
                                                   // object than 'dravivoObject'
                                                   // itself. Initially same
                                                   // just for convenience.
        List<IDravivoObjectMember<?>> members = new ArrayList<IDravivoObjectMember<?>>();
        boolean foundMembers = true;
        for (MetaObjectPathStep step : pathSteps)
        {
            String association = step.getAssociationName();
            IDravivoObjectMember<?> member = memberObject.getMember(context, association);
            if (member instanceof DravivoObjectReference)
            {
                foundMembers = true;
                IDravivoIdentifier memberObjectId = (IDravivoIdentifier) memberObject.getValue(context, association);
                if (memberObjectId == null)
                {
                    memberObject = null;
                    break;
                }
                else
                    memberObject = retrieveCachedObject(memberObjectId);
            }
            else if (member instanceof DravivoObjectReferenceSet)
            {
                foundMembers = false;
                List<IDravivoIdentifier> memberObjectIds = (List<IDravivoIdentifier>) memberObject.getValue(context,
                        association);
                if (memberObjectIds != null)
                {
                    List<IDravivoObject> addObjects = Lists.newArrayList();
                    Iterator<IDravivoIdentifier> it = memberObjectIds.iterator();
                    while (it.hasNext())
                    {
                        IDravivoIdentifier dravivoObjectIdentifier = it.next();
                        if (objectsById.containsKey(dravivoObjectIdentifier))
                        {
                            addObjects.add(objectsById.get(dravivoObjectIdentifier));
                            // Cached ids are removed from the list getValue returned, so only the
                            // remaining ids go to retrieveIdList.
                            it.remove();
                        }
                    }

                    addObjects.addAll(core.retrieveIdList(context, memberObjectIds));

                    for (IDravivoObject object : addObjects)
                        members.add(object.getMember(context, attributePath.getAttributeName()));
                }
            }
        }
        if (foundMembers && memberObject != null)
            members.add(memberObject.getMember(context, attributePath.getAttributeName()));
        return members;
    }

    /**
     * Returns the object itself for a non-reference path, null when the path leads nowhere, and
     * throws when it leads to more than one object, such as a reference set holding two ids.
     */
    private IDravivoObject retrieveAssociatedObjectByPath(IDravivoObject dravivoObject, String path, boolean isAttributePath)
            throws CoreException
    {
        MetaObjectPath metaObjectPath;
        if (isAttributePath)
            metaObjectPath = new AttributePath(path).getMetaObjectPath();
        else
            metaObjectPath = new MetaObjectPath(path);

        if (!metaObjectPath.isReferencePath())
            return dravivoObject;
        List<IDravivoObject> associatedData = retrieveObjectsByPath(dravivoObject, metaObjectPath);
        if (associatedData.size() > 1)
            throw new DravivoRuntimeException("Expected 1 object but retrieved " + associatedData.size()
                    + " while retrieving associated data for object " + dravivoObject + " on path " + metaObjectPath);
        return associatedData.size() > 0 ? associatedData.get(0) : null;
    }

    /**
     * Each end id from collectEndIdentifiers is resolved from the walk's local map, then from the
     * instance cache, and only the rest are fetched in one retrieveIdList call and cached. ids is
     * a HashSet, so the result order follows set iteration, not the stored association order.
     */
    private List<IDravivoObject> retrieveObjectsByPath(IDravivoObject dravivoObject, MetaObjectPath path)
            throws CoreException
    {
        // This local map shadows the field and holds only intermediate objects met during this
        // walk.
        Map<IDravivoIdentifier, IDravivoObject> objectsById = Maps.newHashMap();
        Set<IDravivoIdentifier> ids = collectEndIdentifiers(dravivoObject, path, objectsById);

        List<IDravivoObject> objects = Lists.newArrayList();

        Iterator<IDravivoIdentifier> it = ids.iterator();
        while (it.hasNext())
        {
            IDravivoIdentifier objectId = it.next();
            if (objectsById.containsKey(objectId))
            {
                objects.add(objectsById.get(objectId));
                it.remove();
            }

            else if (this.objectsById.containsKey(objectId))
            {
                objects.add(retrieveCachedObject(objectId));
                it.remove();
            }
        }

        List<IDravivoObject> objectsInDb = (List<IDravivoObject>) (List<?>) core.retrieveIdList(context, Lists.newArrayList(ids));
        for (IDravivoObject obj : objectsInDb)
        {
            this.objectsById.put(obj.getId(), obj);
            objects.add(obj);
        }

        return objects;
    }

    /**
     * Ids are added only at the last step, and every early exit (no read access, null value, type
     * mismatch, intermediate object the core cannot find) happens before that, so the result is
     * empty or the last step's value. A single identifier adds one id, a list adds all its ids,
     * and other value types add nothing.
     */
    private Set<IDravivoIdentifier> collectEndIdentifiers(IDravivoObject dravivoObject, MetaObjectPath path,
            Map<IDravivoIdentifier, IDravivoObject> objectsById)
    {
        Set<IDravivoIdentifier> ids = Sets.newHashSet();

        IDravivoObject memberObject = dravivoObject;
        Iterator<MetaObjectPathStep> pathSteps = ((List<MetaObjectPathStep>) (List<?>) path.getSteps()).iterator();

        while (pathSteps.hasNext())
        {
            MetaObjectPathStep step = pathSteps.next();
            String association = step.getAssociationName();
            IDravivoObjectMember<?> member = memberObject.getMember(context, association);
            if (!member.hasReadAccess(context))
                break;
            Object value = member.getValue(context);
            if (value == null || !isStepTypeCompatible(step, value))
                break;
            if (pathSteps.hasNext())
            {
                // Intermediate objects come from the local map first, then from the instance
                // cache, and are recorded in the local map.
                if (objectsById.containsKey(value))
                    memberObject = objectsById.get(value);
                else
                {
                    memberObject = retrieveCachedObject((IDravivoIdentifier) value);
                    if (memberObject == null)
                        break;
                    objectsById.put(memberObject.getId(), memberObject);
                }
            }
            else
            {
                if (value instanceof IDravivoIdentifier)
                    ids.add((IDravivoIdentifier) value);
                else if (value instanceof List<?>)
                {
                    ids.addAll((List<IDravivoIdentifier>) value);
                }
            }
        }

        return ids;
    }

    /**
     * Values that are not identifiers, such as id lists, pass; for an identifier the core's
     * isSubClassOf is asked with the step's meta object name first and the object type second.
     */
    private boolean isStepTypeCompatible(MetaObjectPathStep step, Object o)
    {
        if (!(o instanceof IDravivoIdentifier))
            return true;
        String objectType = ((IDravivoIdentifier) o).getObjectType();
        String stepType = step.getMetaObjectName();
        return core.isSubClassOf(stepType, objectType);
    }

    private List<IDravivoObject> retrieveObjectsByXPath(MetaObjectPath objectPath,
            LinkedHashMap<String, String> sortOrder, IDravivoObject parentObject) throws CoreException
    {
        // Construct xpath
        String start = objectPath.getStartMetaObjectName();
        String path = objectPath.getStepsPath();
        // For start object Order, parent id 42 and steps path P the query is //Order[id='42']/P.
        String xpath = String.format("//%s[%s='%s']/%s", start, "id",
                String.valueOf(parentObject.getId().toLong()), path);
        return core.retrieveXPathQuery(context, xpath, -1, -1, sortOrder, 0);
    }

    /**
     * The result is cached even when the core returns null, so a missing id is looked up in the
     * database only once. Core errors become DravivoRuntimeException.
     */
    private IDravivoObject retrieveCachedObject(IDravivoIdentifier id)
    {
        if (!objectsById.containsKey(id))
        {
            try
            {
                objectsById.put(id, core.retrieveId(context, id));
            }
            catch (CoreException cex)
            {
                throw new DravivoRuntimeException(cex);
            }
        }
        return objectsById.get(id);
    }

}

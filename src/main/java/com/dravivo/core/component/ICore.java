package com.dravivo.core.component;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.dravivo.core.CoreException;
import com.dravivo.core.actionmanagement.CoreAction;
import com.dravivo.core.conf.Configuration;
import com.dravivo.logging.ILogNode;
import com.dravivo.m2ee.api.IMxRuntimeRequest;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IMetaAssociationSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IOQLTextGetRequest;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IXPathTextGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDataType;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.ISession;
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

/**
 * The core's services to the rest of the runtime and to user code: objects (create, change, commit,
 * delete, retrieve by id, path, XPath or OQL), the meta model, sessions, microflow and Java action
 * calls, scheduled actions, texts, and the contents of file documents and images.
 */
public interface ICore {
  ILogNode getLogger(String name);

  Configuration getConfiguration();

  UUID getXASId();

  // meta model

  IMetaObject getMetaObject(String name);

  Iterable<IMetaObject> getMetaObjects();

  IMetaAssociation getMetaAssociation(String name);

  /** Whether the entity named {@code name} is {@code superName} or one of its specializations. */
  boolean isSubClassOf(String superName, String name);

  IDataType createDataType(String typeName);

  IDravivoIdentifier createDravivoIdentifier(long id);

  IDravivoIdentifier createDravivoIdentifier(String id);

  // contexts and sessions

  IContext createSystemContext();

  ISession login(String userName, String password, IMxRuntimeRequest request);

  void logout(ISession session);

  ISession initializeGuestSession();

  int getNumberConcurrentSessions();

  // objects

  IDravivoObject create(IContext context, String entityName) throws CoreException;

  IDravivoObject instantiate(IContext context, String entityName) throws CoreException;

  void change(IContext context, IDravivoObject object, Map<String, String> values) throws CoreException;

  IDravivoObject commit(IContext context, IDravivoObject object) throws CoreException;

  IDravivoObject rollback(IContext context, IDravivoObject object) throws CoreException;

  boolean delete(IContext context, IDravivoObject object) throws CoreException;

  boolean delete(IContext context, List<IDravivoObject> objects) throws CoreException;

  // retrieval

  IDravivoObject retrieveId(IContext context, IDravivoIdentifier id) throws CoreException;

  List<IDravivoObject> retrieveIdList(IContext context, List<IDravivoIdentifier> ids) throws CoreException;

  /**
   * A page of the objects with these ids (all of one entity, that of the first id), sorted by the given
   * attribute -> "asc"/"desc" entries: an XPath query on their ids.
   */
  default List<IDravivoObject> retrieveIdList(IContext context, List<IDravivoIdentifier> ids, int offset, int amount,
      Map<String, String> sort) throws CoreException {
    if (ids.isEmpty()) return new java.util.ArrayList<IDravivoObject>();
    StringBuilder xpath = new StringBuilder("//").append(ids.get(0).getObjectType()).append("[");
    for (int i = 0; i < ids.size(); i++) xpath.append(i == 0 ? "" : " or ").append("id = ").append(ids.get(i).toLong());
    return retrieveXPathQuery(context, xpath.append("]").toString(), amount, offset, sort, 0);
  }

  List<IDravivoObject> retrieveByIdWithSchema(IContext context, IDravivoIdentifier id, IRetrievalSchema schema)
      throws CoreException;

  List<IDravivoObject> retrieveByPath(IContext context, IDravivoObject object, String path) throws CoreException;

  List<IDravivoObject> retrieveXPathQuery(IContext context, String xpath, int amount, int offset,
      Map<String, String> sort, int depth) throws CoreException;

  /** The objects of the XPath, its "[%name%]" tokens replaced by the values of the variables of those names. */
  List<IDravivoObject> retrieveXPathQuery(IContext context, String xpath, int amount, int offset,
      Map<String, String> variables) throws CoreException;

  List<IDravivoObject> retrieveXPathQueryEscaped(IContext context, String format, String... args)
      throws CoreException;

  Long retrieveXPathQueryAggregate(IContext context, String xpath) throws CoreException;

  Double retrieveXPathQueryAggregateDouble(IContext context, String xpath) throws CoreException;

  IDataTable retrieveXPathSchemaRaw(IContext context, String xpath, boolean retrieveCount,
      IRetrievalSchema schema) throws CoreException;

  IDataTable retrieveOQLDataTable(IContext context, String oql) throws CoreException;

  IDataTable retrieveOQLDataTable(IContext context, IGetRequest request) throws CoreException;

  IRetrievalSchema createRetrievalSchema();

  IMetaAssociationSchema createMetaAssociationSchema(String associationName, IRetrievalSchema schema);

  IOQLTextGetRequest createOQLTextGetRequest();

  IXPathTextGetRequest createXPathTextGetRequest();

  // microflows and Java actions

  <R> R execute(IContext context, String actionName, Object... params) throws CoreException;

  <R> R execute(IContext context, String actionName, Map<String, Object> params) throws CoreException;

  Future<Object> executeAsync(IContext context, String actionName, long asyncId, Map<String, Object> params)
      throws CoreException;

  Future<Object> executeAsync(IContext context, String actionName, long asyncId, Object... params) throws CoreException;

  IDataType getReturnType(String actionName);

  RunnableScheduledFuture<?> schedule(CoreAction<?> action, long delay, TimeUnit unit);

  void removeScheduledFuture(RunnableScheduledFuture<?> future);

  // texts

  String getInternationalizedString(IContext context, String key, Object... args);

  /** The text of the key in the language of the code (e.g. "en_US"), {1}, {2} ... replaced by the args. */
  String getInternationalizedString(String languageCode, String key, Object... args);

  Locale getLocale(IContext context);

  // files and images

  void storeFileDocumentContent(IContext context, IDravivoObject fileDocument, String fileName,
      InputStream content) throws CoreException;

  void storeFileDocumentContent(IContext context, IDravivoObject fileDocument, InputStream content)
      throws CoreException;

  void storeImageDocumentContent(IContext context, IDravivoObject image, InputStream content,
      int thumbnailWidth, int thumbnailHeight) throws CoreException;

  InputStream getFileDocumentContent(IContext context, IDravivoObject fileDocument) throws CoreException;

  InputStream getImage(IContext context, IDravivoObject image, boolean thumbnail) throws CoreException;
}

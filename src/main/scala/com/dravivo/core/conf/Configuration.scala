package com.dravivo.core.conf

import java.io.{File, FileInputStream, InputStreamReader}
import java.nio.charset.StandardCharsets
import java.util.Properties

import com.dravivo.core.component.InternalCore

/**
 * The runtime's settings, read from one `key=value` file. Relative paths in the file are taken from
 * the file's folder. A setting that is not in the file has the default that registerConfigurationSetting
 * gave it, else the default named here.
 */
class Configuration(settings: Properties, baseDir: File) {
  private val registered = new java.util.concurrent.ConcurrentHashMap[String, String]()
  @volatile private var returnOnlyNecessaryDDLCommands = false

  def getValue(key: String): String = {
    val value = settings.getProperty(key)
    if (value != null) value.trim else registered.get(key)
  }

  /** Gives a setting its default; a value in the settings file wins. */
  def registerConfigurationSetting(key: String, defaultValue: String): Unit = registered.put(key, defaultValue)

  private def string(key: String, default: String): String = Option(getValue(key)).filter(_.nonEmpty).getOrElse(default)

  private def int(key: String, default: Int): Int = Option(getValue(key)).filter(_.nonEmpty).map(_.toInt).getOrElse(default)

  private def optionalInt(key: String): java.lang.Integer =
    Option(getValue(key)).filter(_.nonEmpty).map(v => java.lang.Integer.valueOf(v.toInt)).orNull

  private def bool(key: String, default: Boolean): Boolean =
    Option(getValue(key)).filter(_.nonEmpty).map(_.toBoolean).getOrElse(default)

  private def path(key: String, default: String): String = {
    val file = new File(string(key, default))
    (if (file.isAbsolute) file else new File(baseDir, file.getPath)).getAbsolutePath
  }

  def getDTAPMode: InternalCore.Mode = InternalCore.Mode.fromSetting(string("DTAPMode", "D"))

  def getAdminUserRoleName: String = string("AdminUserRoleName", "Administrator")

  /** The user the runtime creates with the admin role when the database has no user of this name. */
  def getAdminUserName: String = string("AdminUserName", "Admin")

  def getAdminPassword: String = string("AdminPassword", "1")

  def getEnableGuestLogin: Boolean = bool("EnableGuestLogin", false)

  def isKeepAliveEnabled: Boolean = bool("KeepAliveEnabled", true)

  def getSessionTimeout: Long = int("SessionTimeout", 600000).toLong

  def getModelPath: String = path("ModelPath", "model")

  def getRuntimePath: String = path("RuntimePath", ".")

  def getResourcesPath: File = new File(path("ResourcesPath", "resources"))

  def getTempPath: String = path("TempPath", "data/tmp")

  def getUploadedFilesPath: String = path("UploadedFilesPath", "data/files")

  def getBuiltInDatabasePath: String = path("BuiltInDatabasePath", "data/database")

  def getRuntimePort: Int = int("RuntimePort", 8080)

  def getAdminPort: Int = int("AdminPort", 8090)

  /** The lowest level the log nodes write: TRACE, DEBUG, INFO, WARNING, ERROR or CRITICAL. */
  def getLogLevel: String = string("LogLevel", "INFO")

  def getDatabaseType: String = string("DatabaseType", "HSQLDB")

  def getDatabaseHost: String = string("DatabaseHost", "localhost")

  def getDatabasePort: Int = int("DatabasePort", 0)

  def getDatabaseName: String = string("DatabaseName", "default")

  def getDatabaseUserName: String = string("DatabaseUserName", "sa")

  def getDatabasePassword: String = string("DatabasePassword", "")

  /** A client request's query timeout in seconds; null for none. */
  def getClientQueryTimeout: java.lang.Integer = optionalInt("ClientQueryTimeout")

  def getMaxThreadsPerDataStoreRequest: java.lang.Integer = java.lang.Integer.valueOf(int("MaxThreadsPerDataStoreRequest", 20))

  /** Queries taking longer than this many milliseconds are logged; null for none. */
  def getLogMinDurationQuery: java.lang.Integer = optionalInt("LogMinDurationQuery")

  def getReadCommittedSnapshot: java.lang.Boolean = java.lang.Boolean.valueOf(bool("ReadCommittedSnapshot", true))

  def mustReturnOnlyNecessaryDDLCommands: java.lang.Boolean = java.lang.Boolean.valueOf(returnOnlyNecessaryDDLCommands)

  def setReturnOnlyNecessaryDDLCommands(value: Boolean): Unit = returnOnlyNecessaryDDLCommands = value

  def getClusterManagerActionInterval: java.lang.Integer = java.lang.Integer.valueOf(int("ClusterManagerActionInterval", 10000))

  def getCSVExportBatchSize: Long = int("CSVExportBatchSize", 1000).toLong

  def getIFrameUploadDomain: String = string("IFrameUploadDomain", "")

  /** The separator of the paths of pages and images that the web client asks for. */
  def getFileSeparator: String = "/"

  def getImageUrl: String = string("ImageUrl", "img")
}

object Configuration {
  /** Reads the settings file; its folder is the base of relative paths. */
  def load(file: File): Configuration = {
    val properties = new Properties()
    val reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)
    try properties.load(reader) finally reader.close()
    new Configuration(properties, file.getAbsoluteFile.getParentFile)
  }
}

package com.dravivo.core.objectmanagement.member

import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

import com.dravivo.core.objectmanagement.DravivoObject
import com.dravivo.systemwideinterfaces.core.IContext

/**
 * A hashed string attribute, such as a password. Setting a plain text stores its one-way hash
 * (PBKDF2 with a random salt); verifyValue tells whether a plain text matches the stored hash. The
 * plain text cannot be read back.
 */
class DravivoHashString(owner: DravivoObject, name: String) extends DravivoObjectMember[String](owner, name) {
  override protected def defaultValue: String = null

  override protected def convert(context: IContext, raw: AnyRef): String =
    if (raw == null || raw.toString.isEmpty) null else DravivoHashString.hash(raw.toString)

  override protected def fromStored(stored: AnyRef): String = stored.toString

  def verifyValue(context: IContext, plain: String): Boolean = value != null && plain != null && DravivoHashString.verify(plain, value)

  /** The hash is never shown. */
  override def parseValueToString(context: IContext): String = ""
}

object DravivoHashString {
  private val Iterations = 10000
  private val random = new SecureRandom()

  def hash(plain: String): String = {
    val salt = new Array[Byte](16)
    random.nextBytes(salt)
    format(Iterations, salt, derive(plain, salt, Iterations))
  }

  def verify(plain: String, stored: String): Boolean = stored.split(':') match {
    case Array("pbkdf2", iterations, salt, hash) =>
      val expected = Base64.getDecoder.decode(hash)
      java.security.MessageDigest.isEqual(expected, derive(plain, Base64.getDecoder.decode(salt), iterations.toInt))
    case _ => false
  }

  private def format(iterations: Int, salt: Array[Byte], hash: Array[Byte]): String =
    "pbkdf2:" + iterations + ":" + Base64.getEncoder.encodeToString(salt) + ":" + Base64.getEncoder.encodeToString(hash)

  private def derive(plain: String, salt: Array[Byte], iterations: Int): Array[Byte] =
    SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(plain.toCharArray, salt, iterations, 256)).getEncoded
}

/*
 * Derives upgrade options from a current version and its sorted newer versions: the highest
 * patch-only, minor and overall upgrades, plus a printable summary.
 */
package com.garvetec.sbt.du.model

import com.timushev.sbt.updates.versions.Version

import scala.collection.SortedSet
import scala.util.Try

case class Versions(current: Version, newer: SortedSet[Version]) {

  import com.timushev.sbt.updates.versions.Version.versionOrdering

  private val strings: SortedSet[String] = newer.map(_.text)

  /**
   * Turns the exception that max throws on an empty set into None.
   */
  private def maybeMax(versions: SortedSet[Version]): Option[Version] = Try(versions.max).toOption

  /**
   * For current 1.2.0 and newer {1.2.5, 1.4.0, 2.0.0}, the values below give 1.2.5, 1.4.0 and
   * 2.0.0.
   */
  val maxPatchBump: Option[Version] = maybeMax(newer.filter(newVersion => newVersion.major == current.major && newVersion.minor == current.minor))
  val maxMinorBump: Option[Version] = maybeMax(newer.filter(newVersion => newVersion.major == current.major && newVersion.minor != current.minor))
  val latest: Option[Version] = maybeMax(newer)

  val updatePaths: String = s"(${current.text} -> ${strings.mkString(", ")})"
}

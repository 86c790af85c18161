// Compile-time stand-in for sbt-updates' Version: only the members this plugin calls. It is left
// out of the packaged jar; sbt loads the real sbt-updates.
package com.timushev.sbt.updates.versions

trait Version {
  def major: Long
  def minor: Long
  def patch: Long
  def text: String
}

object Version {

  /**
   * Reads the leading digits of the first three dot-separated parts; a missing part is 0.
   */
  def apply(versionText: String): Version = {
    val numbers = versionText.split('.').map(_.takeWhile(_.isDigit)).map(part => if (part.isEmpty) 0L else part.toLong) ++ Array(0L, 0L, 0L)
    new Version {
      val major: Long = numbers(0)
      val minor: Long = numbers(1)
      val patch: Long = numbers(2)
      val text: String = versionText
    }
  }

  implicit val versionOrdering: Ordering[Version] = Ordering.by(version => (version.major, version.minor, version.patch, version.text))
}

/*
 * Classifies a version change as a major, minor or patch bump, or Noop when none of these
 * components differ. Each non-empty case carries the new version and a colour-coded label for
 * terminal output.
 */
package com.garvetec.sbt.du.model

import com.timushev.sbt.updates.versions.Version

sealed trait Bump

object Bump {

  /*
   * no non-empty versions bumps were present
   */
  case object Noop extends Bump

  /*
   * parent trait for non-Noop instances of Bump
   */
  sealed trait NonEmpty extends Bump {
    def newVersion: Version
    def color: String
    def level: String
    /**
     * Resets the terminal colour after the text, so a Minor bump prints as a yellow "(minor bump)"
     * without colouring later output.
     */
    def pretty: String = s"($color$level bump${Console.RESET})"
  }

  case class Patch(override val newVersion: Version) extends NonEmpty {
    final override val level: String = "patch"
    final override val color: String = Console.GREEN
  }

  case class Minor(override val newVersion: Version) extends NonEmpty {
    final override val level: String = "minor"
    final override val color: String = Console.YELLOW
  }

  case class Major(override val newVersion: Version) extends NonEmpty {
    final override val level: String = "major"
    final override val color: String = Console.RED
  }

  /**
   * Checks the most significant component first, so 1.2.3 to 2.0.0 is Major even though minor and
   * patch differ too, and 1.2.3 to 1.3.0 is Minor.
   */
  def from(oldVersion: Version, newVersion: Version): Bump = {
    if (oldVersion.major != newVersion.major) Major(newVersion)
    else if (oldVersion.minor != newVersion.minor) Minor(newVersion)
    else if (oldVersion.patch != newVersion.patch) Patch(newVersion)
    else Noop // TODO is this the right thing to do?
  }
}

// Compile-time stand-in for sbt-updates' UpdatesKeys: only the key this plugin reads. It is left
// out of the packaged jar; sbt loads the real sbt-updates.
package com.timushev.sbt.updates

import com.timushev.sbt.updates.versions.Version
import sbt.*

import scala.collection.immutable.SortedSet

trait UpdatesKeys {
  lazy val dependencyUpdatesData: TaskKey[Map[ModuleID, SortedSet[Version]]] =
    taskKey[Map[ModuleID, SortedSet[Version]]]("newer versions of each dependency")
}

object UpdatesKeys extends UpdatesKeys

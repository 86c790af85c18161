/*
 * Declares the input-key command for updating dependencies; users pass space-separated arguments.
 */
package com.garvetec.sbt

import sbt.*

trait DependencyUpdaterKeys {

  /**
   * Unit result: the command only edits files.
   */
  lazy val updateDependencies: InputKey[Unit] =
    inputKey[Unit]("updates all dependencies")
}

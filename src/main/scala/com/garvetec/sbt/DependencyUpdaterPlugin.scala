package com.garvetec.sbt

import com.timushev.sbt.updates.UpdatesKeys

import scala.util.{Failure, Success, Try}
import com.timushev.sbt.updates.versions.Version

import java.io.File
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption
import java.util.concurrent.{Executors, ScheduledFuture, TimeUnit}
import com.garvetec.sbt.du.{Context, Helper}
import sbt.Keys.name
import sbt.*

object DependencyUpdaterPlugin extends AutoPlugin {

  object autoImport extends DependencyUpdaterKeys

  import autoImport.*

  override lazy val projectSettings: Seq[Def.Setting[_]] = Seq(
    updateDependencies := task.evaluated
  )

  private def task: Def.Initialize[InputTask[ScheduledFuture[_]]] = Def.inputTask {

    def readFile(file: File): Option[(File, List[String])] = Try {
      (file, IO.readLines(file))
    }.toOption

    val args = Def.spaceDelimited().parsed

    val context = Context(args, ".updateDependencies.conf")
    val helper: Helper = new Helper(context)

    if (context.options.debug)
      context.whisper("debug mode enabled (you may see this message multiple times)")

    if (context.options.dryRun)
      context.whisper("dry run mode enabled -- you may see dependencies (and this message) multiple times")

    val scheduler = Executors.newScheduledThreadPool(1)
    val channel =
      // Every module locks the first configured path, so that one file serialises all updates. It
      // must already exist, because APPEND without CREATE never creates it.
      FileChannel.open(context.paths.head, StandardOpenOption.APPEND)

    // to avoid race conditions between multiple modules, we need to lock
    // dependency files before updating them, and release the lock once
    // we're done
    val lockDepFilesAndUpdate: Runnable = () => {
      // Within one JVM an overlapping lock throws instead of blocking, so other modules land in
      // Failure and retry on the next tick.
      Try(channel.lock()) match {
        case Failure(_) => context.debug(s" xxx ${(ThisProject / name).value} failed to acquire dependency file lock (will try again)")
        case Success(lock) =>

          // Stops later ticks so this module updates only once; the tick already running still
          // finishes.
          scheduler.shutdownNow()
          context.debug(s" >>> ${(ThisProject / name).value} acquired dependency file lock, will update dependencies...")

          try {

            val definitions = {

              type FileAndLines = (File, List[String])

              // here we want to collect some information from the user, including
              // the list of candidate versions
              val collected =
                // sbt's macro evaluates this .value before the task body runs, not when the
                // Runnable runs.
                helper.collectCandidateVersions(UpdatesKeys.dependencyUpdatesData.value)

              // collect dependency strings which look like any of the current versions
              val candidateDependencyStrings = {

                // only get the current versions from the collected info
                val currentVersions: Iterable[Version] = collected map { _._2.current }

                // get each dependency definition file as a List[String]
                // only need to read each file once, even if it is used to define multiple dependencies
                val lines: Iterable[FileAndLines] =
                  context.paths.map(_.toFile).flatMap(readFile)

                // find candidate lines where the dependency might be defined
                Helper.collectCandidateVersionStrings(currentVersions, lines)
              }

              // pair version strings with collected update information
              helper.pairVersionsAndStrings(candidateDependencyStrings, collected)
            }

            // get definitions (if they can be found), grouped by the file they're found in
            val updatableDefinitions =
              Helper.groupUpdatableDefinitionsByFile(definitions)

            // consider each group (file) separately
            updatableDefinitions foreach { case (file, fileDefinitions) =>
              // Reread under the lock, since another module may have rewritten this file.
              readFile(file) match {

                case Some((_, originalLines)) =>

                  val newlines: List[String] = helper.editLines(fileDefinitions, originalLines)

                  if (!context.options.dryRun)
                    IO.write(file, newlines.mkString("", "\n", "\n"))

                case None => context.debug(s"error: unable to read ${file.getCanonicalPath} to update dependencies")
              }
            }

          } finally {
            context.debug(s" <<< ${(ThisProject / name).value} releasing dependency file lock...")
            // This is in finally, so a failed update still frees the lock for waiting modules and
            // closes this module's channel.
            lock.close()
            channel.close()
          }
      }
    }

    // starts the task to lock dependency files then update them
    val updates = scheduler.scheduleAtFixedRate(lockDepFilesAndUpdate, 0, 200, TimeUnit.MILLISECONDS)
    // returns only once this module has updated, so that a batch-mode sbt does not exit first
    scheduler.awaitTermination(Long.MaxValue, TimeUnit.NANOSECONDS)
    updates
  }
}

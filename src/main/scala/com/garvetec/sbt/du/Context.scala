/*
 * Builds the run's settings from the command arguments and a config file that lists dependency
 * files one per line. It also prints prefixed messages, and debug messages only under --debug.
 */
package com.garvetec.sbt.du

import java.nio.file.{Files, Path, Paths}

import scala.collection.JavaConverters.*

case class Options(debug: Boolean, dryRun: Boolean)

/**
 * The command's options and the dependency files that the config file names, relative to the
 * working directory.
 */
case class Context(options: Options, paths: List[Path]) {

  def whisper(message: String): Unit = println(s"[updateDependencies] $message")

  def debug(message: String): Unit = if (options.debug) whisper(message)
}

object Context {

  def apply(args: Seq[String], configFile: String): Context = {
    val config = Paths.get(configFile)
    val paths =
      // Trims each line and drops blank ones. A config path that is not a regular file gives Nil.
      if (Files.isRegularFile(config)) Files.readAllLines(config).asScala.map(_.trim).filter(_.nonEmpty).map(Paths.get(_)).toList
      else Nil
    // Throws IllegalArgumentException naming the config file when no path was read.
    require(paths.nonEmpty, s"$configFile is missing or names no dependency file")
    Context(Options(debug = args.contains("--debug"), dryRun = args.contains("--dry-run")), paths)
  }
}

/*
 * Turns each module's current and newer versions into edits of the dependency files. Versions are
 * keyed by organization and artifact. Every line quoting a current version becomes a candidate
 * site, and each dependency is tied to the sites holding its version text. Sites with no bump are
 * dropped and the rest are grouped by file. Each file's lines are then rewritten so the quoted
 * current version becomes the latest.
 */
package com.garvetec.sbt.du

import com.garvetec.sbt.du.model.{Bump, DefinitionSite, Dependency, Versions}
import com.timushev.sbt.updates.versions.Version
import sbt.ModuleID

import java.io.File
import scala.collection.immutable.SortedSet

class Helper(context: Context) {

  import Helper.*

  /**
   * Modules sharing organization and name collapse to one map entry.
   */
  def collectCandidateVersions(dependencyUpdatesData: Map[ModuleID, SortedSet[Version]]): Map[Dependency, Versions] =
    dependencyUpdatesData map { case (module, newer) =>
      val versions = Versions(Version(module.revision), newer)
      context.debug(s"${module.organization}:${module.name} ${versions.updatePaths}")
      Dependency(module.organization, module.name) -> versions
    }

  /**
   * Where several sites hold a dependency's version, those whose line names its artifact win.
   */
  def pairVersionsAndStrings(candidates: Iterable[VersionString], collected: Map[Dependency, Versions]): Iterable[Definition] =
    collected flatMap { case (dependency, versions) =>
      // Matches on exact version text, so a line quoting "1.0" is a site for every dependency
      // whose current version is 1.0.
      val sites = candidates.filter(_._1 == versions.current.text)
      val named = sites.filter(_._3.contains(dependency.artifact))
      val chosen = if (named.isEmpty) sites else named
      if (chosen.isEmpty) context.debug(s"${dependency.organization}:${dependency.artifact} ${versions.current.text} not found")
      chosen.map(site => (dependency, versions, site._2))
    }

  def editLines(fileDefinitions: Iterable[Definition], lines: List[String]): List[String] =
    fileDefinitions.foldLeft(lines) { case (edited, (dependency, versions, site)) =>
      bump(versions) match {
        case nonEmpty: Bump.NonEmpty =>
          context.whisper(s"${dependency.organization}:${dependency.artifact} ${versions.updatePaths} ${nonEmpty.pretty} in ${site.file}:${site.lineIndex + 1}")
          // Replaces every quoted occurrence on the line. A second definition for an already
          // edited site finds nothing left to replace and keeps the line as is.
          edited.updated(site.lineIndex, edited(site.lineIndex).replace(quoted(versions.current.text), quoted(nonEmpty.newVersion.text)))
        case Bump.Noop => edited
      }
    }
}

object Helper {

  /** A version's text, where it stands, and the line that holds it. */
  type VersionString = (String, DefinitionSite, String)
  type Definition = (Dependency, Versions, DefinitionSite)

  private def quoted(versionText: String): String = "\"" + versionText + "\""

  /**
   * The target is always the latest newer version, never a lower patch or minor one. No newer
   * version gives Noop.
   */
  private def bump(versions: Versions): Bump = versions.latest.fold[Bump](Bump.Noop)(Bump.from(versions.current, _))

  def collectCandidateVersionStrings(currentVersions: Iterable[Version], lines: Iterable[(File, List[String])]): Iterable[VersionString] =
    for {
      (file, fileLines) <- lines
      (line, lineIndex) <- fileLines.zipWithIndex
      versionText <- currentVersions.map(_.text).toList.distinct
      // The surrounding quotes keep "4.12" from matching a line that holds "4.12.1".
      if line.contains(quoted(versionText))
    } yield (versionText, DefinitionSite(file, lineIndex), line)

  def groupUpdatableDefinitionsByFile(definitions: Iterable[Definition]): Map[File, Iterable[Definition]] =
    definitions.filter(definition => bump(definition._2) != Bump.Noop).groupBy(_._3.file)
}

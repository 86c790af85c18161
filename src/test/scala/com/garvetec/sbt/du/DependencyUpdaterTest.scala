/*
 * Unit tests for the update pipeline on in-memory lines, bump classification, picking versions by
 * kind, and reading options and paths from a temporary config file.
 */
package com.garvetec.sbt.du

import com.garvetec.sbt.du.model.{Bump, Dependency, Versions}
import com.timushev.sbt.updates.versions.Version
import org.junit.Assert.*
import org.junit.Test
import sbt.IO
import sbt.librarymanagement.ModuleID

import java.io.File
import java.nio.file.{Files, Paths}
import scala.collection.immutable.SortedSet

class DependencyUpdaterTest {

  /**
   * Helper only logs through the context, and with debug off only its whisper lines print.
   */
  private val helper = new Helper(Context(Options(debug = false, dryRun = false), Nil))

  /**
   * Ordered by the implicit Version ordering, numeric part by part.
   */
  private def newer(texts: String*): SortedSet[Version] = SortedSet(texts.map(Version(_)): _*)

  @Test def updatesTheVersionsFoundInTheFiles(): Unit = {
    val file = new File("build.sbt")
    val lines = List(""""junit" % "junit" % "4.12"""", """"org.slf4j" % "slf4j-api" % "1.7.25"""")
    // No line quotes scala-library's 2.12.20, so it gets no site, and only the one file remains
    // after grouping.
    val collected = helper.collectCandidateVersions(Map(
      ModuleID("junit", "junit", "4.12") -> newer("4.13", "4.13.2"),
      ModuleID("org.slf4j", "slf4j-api", "1.7.25") -> newer("1.7.36", "2.0.20"),
      ModuleID("org.scala-lang", "scala-library", "2.12.20") -> newer("2.13.18")))
    val strings = Helper.collectCandidateVersionStrings(collected.map(_._2.current), List((file, lines)))
    val byFile = Helper.groupUpdatableDefinitionsByFile(helper.pairVersionsAndStrings(strings, collected))
    assertEquals(Set(file), byFile.keySet)
    // Each line jumps to the latest newer version, 4.13.2 and 2.0.20, not to the highest patch.
    assertEquals(List(""""junit" % "junit" % "4.13.2"""", """"org.slf4j" % "slf4j-api" % "2.0.20""""), helper.editLines(byFile(file), lines))
  }

  @Test def aSharedVersionGoesToTheLineThatNamesTheArtifact(): Unit = {
    val file = new File("build.sbt")
    // The third line holds "gamma" only inside gammaRelease, which the substring check still
    // counts as naming the artifact.
    val lines = List(""""x" % "alpha" % "1.0"""", """"x" % "beta" % "1.0"""", """val gammaRelease = "2.0"""")
    val collected = Map(
      Dependency("x", "alpha") -> Versions(Version("1.0"), newer("1.1")),
      Dependency("x", "beta") -> Versions(Version("1.0"), newer("1.1")),
      Dependency("x", "gamma") -> Versions(Version("2.0"), newer("2.1")))
    val sites = helper.pairVersionsAndStrings(Helper.collectCandidateVersionStrings(collected.map(_._2.current), List((file, lines))), collected)
    // alpha and beta share "1.0", yet each keeps only the line that names it.
    assertEquals(Set("alpha" -> 0, "beta" -> 1, "gamma" -> 2), sites.map(definition => definition._1.artifact -> definition._3.lineIndex).toSet)
  }

  @Test def bumpIsSetByTheFirstDifferingPart(): Unit = {
    val (patch, minor, major) = (Version("1.2.4"), Version("1.3.0"), Version("2.0.0"))
    // The first part that differs sets the kind: 1.2.3 to 1.2.4 is a patch, to 1.3.0 a minor, and
    // to 2.0.0 a major, while an equal version is Noop.
    assertEquals(Bump.Patch(patch), Bump.from(Version("1.2.3"), patch))
    assertEquals(Bump.Minor(minor), Bump.from(Version("1.2.3"), minor))
    assertEquals(Bump.Major(major), Bump.from(Version("1.2.3"), major))
    assertEquals(Bump.Noop, Bump.from(Version("1.2.3"), Version("1.2.3")))
  }

  @Test def versionsPickTheHighestOfEachKind(): Unit = {
    // The parts compare as numbers, so 1.2.10 beats 1.2.4 and 1.10.0 beats 1.3.0, the reverse of
    // text order.
    val versions = Versions(Version("1.2.3"), newer("1.2.4", "1.2.10", "1.3.0", "1.10.0", "2.0.0"))
    assertEquals(List(Some("1.2.10"), Some("1.10.0"), Some("2.0.0")),
      List(versions.maxPatchBump, versions.maxMinorBump, versions.latest).map(_.map(_.text)))
    // With only a patch release newer, there is no minor bump.
    assertEquals(None, Versions(Version("1.2.3"), newer("1.2.4")).maxMinorBump)
  }

  @Test def contextReadsTheOptionsAndTheConfiguredPaths(): Unit = {
    val config = File.createTempFile("update", ".conf")
    // The blank line and the padded path check that lines are trimmed and blanks skipped.
    IO.writeLines(config, List("build.sbt", "", " project/Dependencies.scala "))
    val context = Context(Seq("--debug"), config.getPath)
    assertEquals(Options(debug = true, dryRun = false), context.options)
    assertEquals(List(Paths.get("build.sbt"), Paths.get("project/Dependencies.scala")), context.paths)
    // Once the config is deleted, building a Context again fails its require.
    Files.delete(config.toPath)
    val missing = assertThrows(classOf[IllegalArgumentException], () => Context(Nil, config.getPath))
    assertTrue(missing.getMessage.contains(config.getPath))
  }
}

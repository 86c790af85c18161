/*
 * Runs the plugin end to end on a throwaway copy of the example build through the sbt launcher. A
 * dry run must leave build.sbt untouched while reporting the planned updates. A real run must move
 * each listed artifact off its old version.
 */
package com.garvetec.sbt

import org.junit.Assert.*
import org.junit.Test
import sbt.IO

import java.io.File
import scala.sys.process.Process

/**
 * Runs the packaged plugin in a copy of example/ with the sbt launcher that the build copies into target/.
 */
class UpdateDependenciesIT {

  @Test def updatesEachModuleOfTheExampleBuild(): Unit = IO.withTemporaryDirectory { build =>
    IO.copyDirectory(new File("example"), build)
    IO.copyFile(new File("target/sbt-dependency-updater-0.1.0-SNAPSHOT.jar"), new File(build, "project/lib/updater.jar"))
    // Runs in the copied build; !! returns standard output and throws on a non-zero exit, which
    // fails the test.
    def sbt(command: String): String = Process(Seq("java", "-jar", new File("target/sbt-launch-1.10.7.jar").getAbsolutePath, command), build).!!
    val buildSbt = new File(build, "build.sbt")
    val original = IO.read(buildSbt)

    val planned = sbt("updateDependencies --dry-run")
    assertEquals(original, IO.read(buildSbt))
    assertTrue(planned, planned.contains("junit:junit") && planned.contains("commons-lang3"))

    sbt("updateDependencies")
    val updated = IO.read(buildSbt)
    for ((artifact, old) <- Seq("junit" -> "4.12", "commons-lang3" -> "3.1", "slf4j-api" -> "1.7.25")) {
      // Takes the first quoted version after the quoted artifact and a %. No match gives None,
      // which also fails the assertion below.
      val now = s""""$artifact" % "([\\d.]+)"""".r.findFirstMatchIn(updated).map(_.group(1))
      assertTrue(updated, now.exists(_ != old))
    }
    // The rewrite must keep the file's trailing newline.
    assertTrue(updated.endsWith("\n"))
  }
}

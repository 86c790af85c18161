val slf4j = "org.slf4j" % "slf4j-api" % "1.7.25"

lazy val a = project
  .enablePlugins(DependencyUpdaterPlugin)
  .settings(libraryDependencies ++= Seq("junit" % "junit" % "4.12", slf4j))

lazy val b = project
  .enablePlugins(DependencyUpdaterPlugin)
  .settings(libraryDependencies ++= Seq("org.apache.commons" % "commons-lang3" % "3.1", slf4j))

lazy val root = (project in file(".")).aggregate(a, b)

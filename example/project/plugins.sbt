// This plugin's jar goes into project/lib (see the README).
addSbtPlugin("com.timushev.sbt" % "sbt-updates" % "0.6.4")

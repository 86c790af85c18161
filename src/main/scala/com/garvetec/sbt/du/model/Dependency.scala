/*
 * Identifies a library by organization and artifact, with no version.
 */
package com.garvetec.sbt.du.model

case class Dependency(organization: String, artifact: String)

/*
 * Records a location as a file plus a line index within it.
 */
package com.garvetec.sbt.du.model

import java.io.File

case class DefinitionSite(file: File, lineIndex: Int)

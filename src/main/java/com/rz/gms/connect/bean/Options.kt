/*
 * Wraps an optional environment configuration; equality follows the wrapped EnvConfig.
 */
package com.rz.gms.connect.bean

data class Options(val envConfig: EnvConfig?)

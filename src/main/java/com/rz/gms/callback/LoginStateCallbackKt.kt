package com.rz.gms.callback

fun main() {
}

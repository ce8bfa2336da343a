/*
 * Enumerates the five kinds a field can take, TEXTO through FOTO.
 */
package com.norrenix.app

enum class TipoCampo { TEXTO, NUMERO, DECIMAL, LISTA, FOTO }

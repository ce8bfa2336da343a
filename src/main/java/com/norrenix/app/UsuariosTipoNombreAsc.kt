package com.norrenix.app

import java.util.Locale

/**
 * Sorts on tipo joined to the lowercased nombre; tipo keeps its original case.
 */
class UsuariosTipoNombreAsc<T> : Comparator<Any> {
    override fun compare(
        a: Any,
        b: Any
    ): Int = compareValues(
        (a as UsuarioAdmin).tipo + a.nombre.lowercase(Locale.ROOT),
        (b as UsuarioAdmin).tipo + b.nombre.lowercase(Locale.ROOT)
    )
}

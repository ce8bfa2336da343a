package com.norrenix.app

import kotlinx.coroutines.tasks.await

object Datos {
    private const val COL_USUARIOS = "usuario"
    private const val COL_PROVEEDORES = "proveedor"
    private const val COL_MASCOTAS = "mascota"
    private const val COL_EVENTOS = "eventos"
    private const val COL_CITAS = "cita"
    private const val COL_SERVICIOS = "servicio"
    private const val COL_PLANES = "plan"
    private const val COL_SUSCRIPCIONES = "suscripcion"
    private const val COL_ATENCIONES = "atencion"
    private const val COL_PAGOS = "pago"
    private const val COL_RUTAS = "ruta_desplazamiento"

    // Builds the admin summary: the size of each Firestore collection, the citas
    // counted per estado and the sum of the amounts of paid payments.
    suspend fun resumen(): ResumenAdmin {
        // Citas and pagos are read once and reused for both their counts and their details.
        val citas = db.collection(COL_CITAS).get().await().documents
        val pagosDocs = db.collection(COL_PAGOS).get().await().documents
        // Citas without an estado field are counted together under the empty-string key rather
        // than dropped.
        val citasPorEstado = citas.groupingBy { it.getString("estado").orEmpty() }.eachCount()
        // Only payments whose estado is exactly "PAGADO" are summed; the match is case-sensitive,
        // so "pagado" counts toward pagos but not totalPagos.
        val totalPagado = pagosDocs
            .filter { it.getString("estado") == "PAGADO" }
            .sumOf { numero(it, "monto") }
        // Each collection is read in full, one query after another; any failure throws and returns
        // no summary.
        return ResumenAdmin(
            citas = citas.size,
            citasPorEstado = citasPorEstado,
            usuarios = db.collection(COL_USUARIOS).get().await().size(),
            proveedores = db.collection(COL_PROVEEDORES).get().await().size(),
            mascotas = db.collection(COL_MASCOTAS).get().await().size(),
            servicios = db.collection(COL_SERVICIOS).get().await().size(),
            planes = db.collection(COL_PLANES).get().await().size(),
            suscripciones = db.collection(COL_SUSCRIPCIONES).get().await().size(),
            atenciones = db.collection(COL_ATENCIONES).get().await().size(),
            pagos = pagosDocs.size,
            totalPagos = totalPagado,
            rutas = db.collection(COL_RUTAS).get().await().size(),
            eventos = db.collection(COL_EVENTOS).get().await().size(),
            promociones = db.collection("promociones").get().await().size()
        )
    }

}

/*
 * Reads and writes the app's Firestore collections for owners, providers and admins, turning
 * documents into the app's model objects and saving new or edited records back. Most read methods
 * load a whole collection or an owner-filtered query, index the results by id in maps, and join
 * citas with mascotas, servicios, usuarios and routes in memory before sorting. When a cita is
 * written, its agenda block, any route and any atencion use the cita's own document id, and most
 * appointment writes also add a trazabilidad_cita entry. Rescheduling checks one-hour slots from
 * hour 8 up to 17 against the provider's agenda blocks. The e-mail and password changes throw when
 * no FirebaseAuth user is signed in.
 */
package com.norrenix.app

import com.google.firebase.Timestamp
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.tasks.await

/** Repositorio de datos: lee de Firestore. */
class Datos {

    /**
     * Opening hours bound the bookable slots: HORA_MINIMA_AGENDA is inclusive and
     * HORA_MAXIMA_AGENDA exclusive, so the slots start at hours 8 through 17. The COL_ names are
     * used by resumen; other methods write the collection names inline.
     */
    private companion object {
        private const val HORA_MINIMA_AGENDA = 8
        private const val HORA_MAXIMA_AGENDA = 18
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
    }

    // Formato ISO 8601 con zona horaria.
    private val formato = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)

    /**
     * Looked up on every access rather than stored, so each call gets the library's default
     * Firestore instance.
     */
    private val db: FirebaseFirestore
        get() = FirebaseFirestore.getInstance()

    /**
     * Turns a date into text with the device's time zone offset, or an empty string when the date
     * is null. List methods later sort on this text, and in descending sorts the empty string ends
     * up after every formatted date.
     */
    private fun texto(fecha: Date?): String =
        fecha?.let { formato.format(it) } ?: ""

    /**
     * For a new uid, creates the profile with defaults. For an existing profile it only fills a
     * blank photo and confirms a pending e-mail change; it never overwrites nombre, tipo_usuario
     * or estado.
     */
    suspend fun asegurarPerfil(uid: String, correo: String?, nombre: String?, foto: String?) {
        val referencia = db.collection("usuario").document(uid)
        val actual = referencia.get().await()
        if (actual.exists()) {
            val cambios = mutableMapOf<String, Any>()
            // A photo from the sign-in provider is copied only when the stored foto is missing or
            // blank, so a photo the user chose is kept.
            if (!foto.isNullOrBlank() && actual.getString("foto").isNullOrBlank()) {
                cambios["foto"] = foto
            }
            // El correo pendiente se confirma cuando el usuario ya inicia sesión con él.
            val pendiente = actual.getString("correo_pendiente")
            // The e-mail is promoted only when it differs from the stored correo and equals
            // correo_pendiente, which cambiarCorreo wrote. The pending field is then deleted in
            // the same update.
            if (!correo.isNullOrBlank() && correo != actual.getString("correo") && correo == pendiente) {
                cambios["correo"] = correo
                cambios["correo_pendiente"] = FieldValue.delete()
            }
            // Skips the write entirely when nothing changed.
            if (cambios.isNotEmpty()) referencia.update(cambios).await()
            return
        }
        // New profiles start as an ACTIVO PROPIETARIO with no document number; nombre falls back
        // to the e-mail, then to an empty string.
        referencia.set(
            mapOf(
                "numero_documento" to null,
                "correo" to (correo ?: ""),
                "nombre" to (nombre ?: correo ?: ""),
                "foto" to (foto ?: ""),
                "tipo_usuario" to "PROPIETARIO",
                "estado" to "ACTIVO",
            ),
            SetOptions.merge(),
        ).await()
    }

    /**
     * Returns the raw field map of the usuario document, or null when that document does not
     * exist.
     */
    suspend fun perfil(uid: String): Map<String, Any>? {
        val documento = db.collection("usuario").document(uid).get().await()
        return if (documento.exists()) documento.data else null
    }

    /**
     * The pending address is stored before the verification mail is sent, so asegurarPerfil can
     * confirm it once the user signs in with the new address. Both steps use the trimmed value.
     */
    suspend fun cambiarCorreo(uid: String, nuevoCorreo: String) {
        val usuario = FirebaseAuth.getInstance().currentUser
            ?: throw IllegalStateException("Sesion no iniciada")
        val referencia = db.collection("usuario").document(uid)
        referencia.update("correo_pendiente", nuevoCorreo.trim()).await()
        try {
            usuario.verifyBeforeUpdateEmail(nuevoCorreo.trim()).await()
        } catch (e: Exception) {
            // Si no se pudo enviar la verificación, se descarta el correo pendiente.
            referencia.update("correo_pendiente", FieldValue.delete()).await()
            // The original exception is rethrown after the cleanup, so callers still see why
            // sending failed.
            throw e
        }
    }

    /**
     * Reauthenticates the current user with the current password and only then sets the new one,
     * because the password update needs a recent sign-in.
     */
    suspend fun cambiarClave(correoFicha: String?, actual: String, nueva: String) {
        val autenticacion = FirebaseAuth.getInstance()
        val usuario = autenticacion.currentUser ?: error("Sesion no iniciada")
        // A failed reload is ignored; the cached user data is used instead.
        try {
            usuario.reload().await()
        } catch (e: Exception) {
        }
        // Candidates are the profile e-mail first, then the auth e-mail, trimmed, with blanks and
        // duplicates removed. For example, " ana@x " and "ana@x" become a single candidate.
        val candidatos = listOfNotNull(correoFicha, usuario.email)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
        if (candidatos.isEmpty()) error("La cuenta no tiene correo")
        // Reauthenticate with the first candidate e-mail that accepts the current password.
        var ultimo: Exception? = null
        var entro = false
        // The loop stops at the first candidate that accepts the password. If every candidate
        // fails, the last exception is kept and rethrown below.
        for (candidato in candidatos) {
            try {
                val credencial = EmailAuthProvider.getCredential(candidato, actual)
                usuario.reauthenticate(credencial).await()
                entro = true
                break
            } catch (e: Exception) {
                ultimo = e
            }
        }
        // The IllegalStateException is only used when no exception was recorded, which the
        // non-empty candidate list rules out.
        if (!entro) throw ultimo ?: IllegalStateException("No se pudo validar la contrasena")
        usuario.updatePassword(nueva).await()
    }

    /**
     * True only when the signed-in user has a linked e-mail/password provider; it is false when no
     * user is signed in.
     */
    fun tieneClave(): Boolean =
        FirebaseAuth.getInstance().currentUser?.providerData?.any { it.providerId == "password" } == true

    suspend fun guardarFotoUsuario(uid: String, foto: String) {
        db.collection("usuario").document(uid).update("foto", foto).await()
    }

    /**
     * Only the owner's pets are loaded, with missing names read as empty strings, and they are
     * sorted by lower-cased name so capital letters do not change the order.
     */
    suspend fun mascotas(uid: String): List<Mascota> =
        db.collection("mascota")
            .whereEqualTo("id_propietario", uid)
            .get().await()
            .documents
            .map { snap -> Mascota(snap.id, snap.getString("nombre") ?: "", snap.getString("especie"), snap.getString("raza"), snap.getString("fecha_nacimiento"), snap.getString("foto")) }
            .sortedBy { it.nombre.lowercase() }

    /**
     * A null id adds a new document with a generated id. Otherwise the document is merged, so
     * fields not in the map are kept, but null arguments are written as null fields.
     */
    suspend fun guardarMascota(uid: String, id: String?, nombre: String?, especie: String?, raza: String?, fechaNacimiento: String?, foto: String?) {
        val datos = mapOf("id_propietario" to uid, "nombre" to nombre, "especie" to especie, "raza" to raza, "fecha_nacimiento" to fechaNacimiento, "foto" to foto)
        if (id == null) db.collection("mascota").add(datos).await()
        else db.collection("mascota").document(id).set(datos, SetOptions.merge()).await()
    }

    /**
     * Deletes only the pet document; citas and atenciones that reference its id are left as they
     * are.
     */
    suspend fun eliminarMascota(id: String) {
        db.collection("mascota").document(id).delete().await()
    }

    /**
     * All three writes commit together or not at all. The cita update fails if the cita document
     * does not exist, while the agenda merge creates the block if it is missing, and the trace
     * entry gets a generated id.
     */
    suspend fun cancelarCita(uid: String, idCita: String, idProveedor: String?) {
        val batch = db.batch()
        batch.update(db.collection("cita").document(idCita), "estado", "CANCELADA")
        batch.set(db.collection("agenda").document(idCita), mapOf("estado" to "CANCELADA"), SetOptions.merge())
        batch.set(db.collection("trazabilidad_cita").document(), mapOf(
            "id_cita" to idCita,
            "id_propietario" to uid,
            "id_proveedor" to idProveedor,
            "id_usuario_responsable" to uid,
            "estado_nuevo" to "CANCELADA",
            "fecha_evento" to Timestamp(Date())
        ))
        batch.commit().await()
    }

    /**
     * Lists every servicio sorted by lower-cased name, with missing names read as empty strings.
     */
    suspend fun servicios(): List<Servicio> = db
        .collection("servicio")
        .get().await()
        .documents
        .map { snap -> Servicio(snap.id, snap.getString("nombre") ?: "", snap.numero("precio_base"), snap.entero("duracion_minutos")) }
        .sortedBy { it.nombre.lowercase() }

    /**
     * Sorted by the raw nombre, so unlike servicios the order is case-sensitive.
     */
    suspend fun planes(): List<Plan> =
        db.collection("plan").get().await().documents
            .map { Plan(it.id, it.getString("nombre") ?: "", it.numero("precio"), it.entero("vigencia_dias"), it.getString("estado") ?: "") }
            .sortedBy { it.nombre }

    /** Servicios incluidos en un plan, con su nombre y cantidad (al menos 1). */
    suspend fun serviciosDePlan(idPlan: String): List<Pair<String, Int>> {
        // A servicio-id-to-name map resolves each plan_servicio row; unknown service ids give an
        // empty name.
        val nombres = db.collection("servicio").get().await().documents.associate { it.id to (it.getString("nombre") ?: "") }
        val docs = db.collection("plan_servicio").whereEqualTo("id_plan", idPlan).get().await().documents
        // A cantidad of 0 or below is raised to 1, so a row with cantidad_incluida 0 comes back as
        // (name, 1).
        return docs.map { (nombres[it.getString("id_servicio")] ?: "") to it.entero("cantidad_incluida").coerceAtLeast(1) }
    }

    /**
     * Builds the owner's citas by joining each cita with the owner's pets, all servicio names, all
     * usuario names and photos, and the owner's routes.
     */
    suspend fun citas(uid: String): List<Cita> {
        val mascotas = db.collection("mascota").whereEqualTo("id_propietario", uid).get().await().documents.associateBy { it.id }
        val servicios = db.collection("servicio").get().await().documents.associate { it.id to (it.getString("nombre") ?: "") }
        val usuariosDocs = db.collection("usuario").get().await().documents
        // A user's display name falls back from nombre to correo to an empty string.
        val usuarios = usuariosDocs.associate { it.id to (it.getString("nombre") ?: it.getString("correo") ?: "") }
        val fotos = usuariosDocs.associate { it.id to it.getString("foto") }
        // Routes are indexed by their id_cita. A route without id_cita is stored under the empty
        // key, which never matches a cita because Firestore document ids are never empty. If two
        // routes share an id_cita, the last one read wins.
        val rutas = db.collection("ruta_desplazamiento").whereEqualTo("id_propietario", uid).get().await().documents.associateBy { it.getString("id_cita") ?: "" }
        // Sorting on the formatted fecha_hora text puts the newest first, and citas without a date
        // go last.
        return db.collection("cita").whereEqualTo("id_propietario", uid).get().await().documents.map { c ->
            val ruta = rutas[c.id]
            Cita(
                id = c.id,
                fechaHora = texto(c.getTimestamp("fecha_hora")?.toDate()),
                estado = c.getString("estado") ?: "",
                mascota = mascotas[c.getString("id_mascota")]?.getString("nombre"),
                fotoMascota = mascotas[c.getString("id_mascota")]?.getString("foto"),
                servicio = servicios[c.getString("id_servicio")],
                responsable = usuarios[c.getString("id_proveedor")],
                idProveedor = c.getString("id_proveedor"),
                idPropietario = c.getString("id_propietario"),
                idServicio = c.getString("id_servicio"),
                fotoResponsable = fotos[c.getString("id_proveedor")],
                propietario = usuarios[c.getString("id_propietario")],
                origen = ruta?.getString("origen"),
                latOrigen = ruta?.getDouble("lat_origen"), lngOrigen = ruta?.getDouble("lng_origen"),
                latDestino = ruta?.getDouble("lat"), lngDestino = ruta?.getDouble("lng"),
                distanciaKm = ruta?.getDouble("distancia_km"), idRuta = ruta?.id,
                destino = ruta?.getString("destino"),
            )
        }.sortedByDescending { it.fechaHora }
    }

    // Citas asignadas al proveedor, de la más reciente a la más antigua.
    suspend fun citasAsignadas(uid: String): List<Cita> {
        // Same join as citas but for a provider, so mascotas and routes are loaded for every owner
        // instead of being filtered by uid.
        val servicios = db.collection("servicio").get().await().documents.associate { it.id to (it.getString("nombre") ?: "") }
        val usuariosDocs = db.collection("usuario").get().await().documents
        val usuarios = usuariosDocs.associate { it.id to (it.getString("nombre") ?: it.getString("correo") ?: "") }
        val fotosDe = usuariosDocs.associate { it.id to it.getString("foto") }
        val mascotas = db.collection("mascota").get().await().documents.associateBy { it.id }

        // índice de rutas por id de cita: si una cita no tiene ruta, sus datos de ruta quedan nulos.
        val rutas = db.collection("ruta_desplazamiento").get().await().documents
            .associateBy { it.getString("id_cita") ?: "" }

        // Only citas whose id_proveedor equals uid are returned; unassigned citas, whose
        // id_proveedor is null, are not included.
        return db.collection("cita").whereEqualTo("id_proveedor", uid).get().await().documents.map { c ->
            val idProv = c.getString("id_proveedor")
            val ruta = rutas[c.id]
            Cita(
                id = c.id,
                fechaHora = texto(c.getTimestamp("fecha_hora")?.toDate()),
                estado = c.getString("estado") ?: "",
                mascota = mascotas[c.getString("id_mascota")]?.getString("nombre"),
                fotoMascota = mascotas[c.getString("id_mascota")]?.getString("foto"),
                servicio = servicios[c.getString("id_servicio")],
                responsable = idProv?.let { usuarios[it] },
                destino = ruta?.getString("destino"),
                idProveedor = idProv,
                idPropietario = c.getString("id_propietario"),
                idServicio = c.getString("id_servicio"),
                propietario = usuarios[c.getString("id_propietario")],
                fotoPropietario = fotosDe[c.getString("id_propietario")],
                idRuta = ruta?.id,
                origen = ruta?.getString("origen"),
                latOrigen = ruta?.getDouble("lat_origen"),
                lngOrigen = ruta?.getDouble("lng_origen"),
                latDestino = ruta?.getDouble("lat"),
                lngDestino = ruta?.getDouble("lng"),
                distanciaKm = ruta?.getDouble("distancia_km")
            )
        }.sortedByDescending { it.fechaHora }
    }

    // Registra el origen de la ruta y la distancia calculada.
    // Si se dan las coordenadas del destino, también se actualizan.
    suspend fun marcarOrigenRuta(
        idRuta: String,
        origen: String,
        lat: Double,
        lng: Double,
        distanciaKm: Double,
        latDestino: Double? = null,
        lngDestino: Double? = null
    ) {
        // origen_en uses the device clock, not a server timestamp. A Firestore update fails when
        // the route document does not exist.
        val cambios = mutableMapOf<String, Any?>(
            "origen" to origen,
            "lat_origen" to lat,
            "lng_origen" to lng,
            "distancia_km" to distanciaKm,
            "origen_en" to Timestamp(Date())
        )
        // The destination point is changed only when both coordinates are given; one coordinate
        // alone is ignored.
        if (latDestino != null && lngDestino != null) {
            cambios["lat"] = latDestino
            cambios["lng"] = lngDestino
        }
        db.collection("ruta_desplazamiento").document(idRuta).update(cambios).await()
    }

    /**
     * Crea la cita, su ruta de desplazamiento si hay destino, su bloque de agenda
     * y el registro de trazabilidad.
     *
     * Todos los registros se crean con estado PENDIENTE.
     */
    
    suspend fun crearCita(
        uid: String?,
        idMascota: String?,
        idServicio: String?,
        fecha: Date,
        destino: String?,
        lat: Double?,
        lng: Double?
    ) {
        // Each write is awaited in turn, so the generated cita id from this add is available to
        // the later writes. The provider and subscription start out null.
        val ref = db.collection("cita").add(
            mapOf(
                "id_propietario" to uid,
                "id_mascota" to idMascota,
                "id_servicio" to idServicio,
                "id_proveedor" to null,
                "id_suscripcion" to null,
                "fecha_hora" to Timestamp(fecha),
                "estado" to "PENDIENTE" // estado inicial CITA
            )
        ).await()

        // Si hay destino se crea el registro de ruta con estado PENDIENTE.
        if (!destino.isNullOrBlank()) {
            // The route uses the cita id as its own document id and also stores it as id_cita,
            // which is the key the cita lists use to find it. lat and lng are written as given,
            // including null.
            db.collection("ruta_desplazamiento").document(ref.id)
                .set(
                    mapOf(
                        "id_cita" to ref.id,
                        "id_propietario" to uid,
                        "id_proveedor" to null,
                        "origen" to null,
                        "destino" to destino,
                        "lat" to lat,
                        "lng" to lng,
                        "distancia_km" to null,
                        "estado" to "PENDIENTE" // estado inicial RUTA_DESPLAZAMIENTO
                    ),
                    SetOptions.merge()
                ).await()
        }

        // The block has no provider yet, and its length comes from Horario.DURACION_CITA_MINUTOS.
        guardarEnAgenda(
            idCita = ref.id,
            idPropietario = uid,
            idProveedor = null,
            inicio = fecha,
            duracionMinutos = Horario.DURACION_CITA_MINUTOS,
            estado = "PENDIENTE" // estado inicial AGENDA
        )

        // The trace entry names the owner as the responsible user of the creation.
        db.collection("trazabilidad_cita").add(
            mapOf(
                "id_cita" to ref.id,
                "id_propietario" to uid,
                "id_proveedor" to null,
                "id_usuario_responsable" to uid,
                "estado_nuevo" to "PENDIENTE", // estado inicial CITA
                "fecha_evento" to Timestamp(Date())
            )
        ).await()
    }

    /**
     * Crea o actualiza un bloque de agenda para una cita.
     *
     * @param idCita Identificador de la cita.
     * @param idPropietario Propietario que solicita el servicio.
     * @param idProveedor Proveedor asignado o null si aún no hay asignación.
     * @param inicio Fecha/hora de inicio del bloque agendado.
     * @param duracionMinutos Duración del bloque agendado en minutos.
     * @param estado Estado del bloque de agenda.
     */
    suspend fun guardarEnAgenda(
        idCita: String,
        idPropietario: String?,
        idProveedor: String?,
        inicio: Date,
        duracionMinutos: Int,
        estado: String?
    ) {
        // The end time is worked out in Long milliseconds because 60_000L is a Long; for example,
        // 60 minutes gives 3_600_000 ms after inicio.
        val fin = Date(inicio.time + duracionMinutos * 60_000L)
        // The agenda document id is the cita id, so saving again merges into the same block rather
        // than adding a new one.
        db.collection("agenda").document(idCita)
            .set(
                mapOf(
                    "id_cita" to idCita,
                    "id_propietario" to idPropietario,
                    "id_proveedor" to idProveedor,
                    "inicio" to Timestamp(inicio),
                    "fin" to Timestamp(fin),
                    "estado" to estado
                ),
                SetOptions.merge()
            ).await()
    }

    /** Devuelve los intervalos ocupados de agenda para un proveedor durante el día indicado. */
    suspend fun ocupacionDelDia(idProveedor: String?, dia: Date): List<Pair<Date, Date>> {
        // The day runs from local midnight for exactly 24 hours.
        val ini = inicioDelDia(dia)
        val finDia = Date(ini.time + 24L * 60 * 60 * 1000)
        // Every agenda block of the provider is fetched, and the day filter is applied on the
        // client below.
        val snap = db.collection("agenda")
            .whereEqualTo("id_proveedor", idProveedor)
            .get().await()
        val out = mutableListOf<Pair<Date, Date>>()
        for (doc in snap.documents) {
            // Un bloque de agenda CANCELADA no cuenta como ocupado.
            if (doc.getString("estado") == "CANCELADA") continue
            val i = doc.getTimestamp("inicio")?.toDate()
            val f = doc.getTimestamp("fin")?.toDate()
            // A block is counted only if both timestamps are present and it starts within the day;
            // only the start is tested, so the end may fall after midnight.
            if (i != null && f != null && !i.before(ini) && i.before(finDia)) {
                out.add(i to f)
            }
        }
        return out
    }

    /** Horas en punto entre las 8 y las 17 cuyo bloque de una hora no se solapa con la agenda del proveedor. */
    suspend fun horasLibres(idProveedor: String?, dia: Date): List<Int> {
        // With no provider, nothing is occupied and every hour from 8 to 17 comes back free.
        val ocupadas: List<Pair<Date, Date>> =
            if (idProveedor.isNullOrBlank()) {
                emptyList()
            } else {
                ocupacionDelDia(idProveedor, dia)
            }
        val libres = mutableListOf<Int>()
        // For each whole hour h, the slot is [midnight + h hours, +1 hour). For example, h = 9
        // tests 09:00 to 10:00.
        for (h in HORA_MINIMA_AGENDA until HORA_MAXIMA_AGENDA) {
            val ini = inicioDelDia(dia).time + h * 60L * 60 * 1000
            val fin = ini + 60L * 60 * 1000
            // The overlap test is strict, so blocks that only touch do not clash: a 09:00–10:00
            // block removes 9 but leaves 10 free, while a 09:30–10:30 block removes both 9 and 10.
            val solapa = ocupadas.any { (i, f) -> ini < f.time && fin > i.time }
            if (!solapa) libres += h
        }
        return libres
    }

    // Moves an appointment to a new one-hour slot, updating the appointment, its agenda
    // entry and the trace log in a single batch.
    suspend fun reagendarCita(
        uid: String,
        idCita: String,
        idProveedor: String?,
        nuevaFecha: Date,
        estadoActual: String
    ) {
        // The hour is read in the device's time zone, and only the hour is checked: a new time of
        // 9:30 is validated against the 9:00 slot.
        val calendario = Calendar.getInstance()
        calendario.time = nuevaFecha
        val hora = calendario.get(Calendar.HOUR_OF_DAY)
        require(hora in HORA_MINIMA_AGENDA until HORA_MAXIMA_AGENDA) {
            "Solo se puede agendar entre 8:00 y 18:00."
        }
        // require throws IllegalArgumentException with the given message when the hour is outside
        // the range or already taken, before anything is written.
        val libres = horasLibres(idProveedor, nuevaFecha)
        require(libres.contains(hora)) { "Ese horario ya esta ocupado." }
        // The new agenda block always lasts one hour.
        val fin = Date(nuevaFecha.time + 3600000L)
        // The cita date, the agenda block and the trace entry commit together; the cita update
        // fails the whole batch if the cita document is missing.
        val lote = db.batch()
        lote.update(db.collection("cita").document(idCita), "fecha_hora", Timestamp(nuevaFecha))
        lote.set(
            db.collection("agenda").document(idCita),
            mapOf(
                "id_cita" to idCita,
                "id_propietario" to uid,
                "id_proveedor" to idProveedor,
                "inicio" to Timestamp(nuevaFecha),
                "fin" to Timestamp(fin),
                "estado" to estadoActual
            ),
            SetOptions.merge()
        )
        lote.set(
            db.collection("trazabilidad_cita").document(),
            mapOf(
                "id_cita" to idCita,
                "id_propietario" to uid,
                "id_proveedor" to idProveedor,
                "id_usuario_responsable" to uid,
                "estado_nuevo" to estadoActual,
                "fecha_evento" to Timestamp(Date()),
                "nota" to "Cita reprogramada"
            )
        )
        lote.commit().await()
    }

    /**
     * Clears the time fields in the device's default time zone, giving local midnight of the given
     * day.
     */
    private fun inicioDelDia(dia: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = dia
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.time
    }

    /**
     * Each time field is read from two alternative field names, with the first one tried first.
     */
    suspend fun eventos(): List<Evento> {
        val snapshot = db.collection("eventos").get().await()
        // sortedBy places events with a null fecha before all others, and the dates are compared
        // as text.
        return snapshot.documents.map { doc ->
            Evento(
                id = doc.id,
                nombre = doc.getString("nombre_evento").orEmpty(),
                fecha = doc.getString("fecha_evento"),
                horaInicio = doc.getString("horario_inievento") ?: doc.getString("horario_ini_evento"),
                horaFin = doc.getString("horariofin_evento") ?: doc.getString("horario_fin_evento"),
                texto = doc.getString("texto_evento"),
                imagen = doc.getString("imagen_evento")
            )
        }.sortedBy { it.fecha }
    }

    /**
     * Promotions follow the same pattern, also sorted by fecha text with null dates first.
     */
    suspend fun promociones(): List<Promocion> {
        val snapshot = db.collection("promociones").get().await()
        return snapshot.documents.map { doc ->
            Promocion(
                id = doc.id,
                nombre = doc.getString("nombre_promo").orEmpty(),
                descuento = doc.getString("descuento_promo"),
                texto = doc.getString("texto_promo"),
                fecha = doc.getString("fecha_promo"),
                horaInicio = doc.getString("horaini_promo"),
                horaFin = doc.getString("horafin_promo"),
                imagen = doc.getString("imagen_promo")
            )
        }.sortedBy { it.fecha }
    }

    /**
     * Loads the owner's subscriptions; a missing id_plan or estado becomes an empty string.
     */
    suspend fun suscripciones(uid: String): List<Suscripcion> {
        val snapshot = db
            .collection("suscripcion")
            .whereEqualTo("id_propietario", uid)
            .get()
            .await()
        // The latest end date comes first, and subscriptions without fecha_fin go last.
        return snapshot.documents.map { doc ->
            Suscripcion(
                id = doc.id,
                idPlan = doc.getString("id_plan").orEmpty(),
                fechaFin = texto(doc.getTimestamp("fecha_fin")?.toDate()),
                estado = doc.getString("estado").orEmpty()
            )
        }.sortedByDescending { it.fechaFin }
    }

    /**
     * Each call adds a new ACTIVA subscription that starts now; existing subscriptions are not
     * checked.
     */
    suspend fun adquirirPlan(uid: String, plan: Plan) {
        val ahora = Date()
        // The day count is turned into Long before multiplying, so 30 days gives 2_592_000_000 ms,
        // which is larger than Int can hold.
        val vigenciaMs = plan.vigenciaDias.toLong() * 24L * 60L * 60L * 1000L
        val fin = Date(ahora.time + vigenciaMs)
        db.collection("suscripcion").add(
            mapOf(
                "id_propietario" to uid,
                "id_plan" to plan.id,
                "fecha_inicio" to Timestamp(ahora),
                "fecha_fin" to Timestamp(fin),
                "estado" to "ACTIVA"
            )
        ).await()
    }

    // Nombres, correos y fotos de los usuarios, indexados por id.
    private class Directorio(
        val nombres: Map<String, String>, val correos: Map<String, String>, val fotos: Map<String, String>
    )

    // ---------- Historial de cambios de la cita (trazabilidad) ----------
    suspend fun trazabilidad(uid: String, idCita: String): List<EventoCita> {
        /**
         * Reads the whole usuario collection on every call.
         */
        // Directorio de usuarios para resolver el nombre del responsable de cada evento.
        val usuarios = db.collection("usuario").get().await().documents
            .associate { it.id to (it.getString("nombre") ?: it.getString("correo") ?: "") }

        // Se consulta por propietario y el filtro por cita se hace del lado del cliente.
        val docs = db.collection("trazabilidad_cita")
            .whereEqualTo("id_propietario", uid).get().await().documents
        /**
         * Entries are sorted by the formatted fecha_evento text, so the oldest change comes first.
         * A responsible id that is not in the directory gives a null name.
         */
        return docs.filter { it.getString("id_cita") == idCita }
            .map { d ->
                EventoCita(
                    estado = d.getString("estado_nuevo") ?: "",
                    fecha = texto(d.getTimestamp("fecha_evento")?.toDate()),
                    responsable = d.getString("id_usuario_responsable")?.let { usuarios[it] },
                    nota = d.getString("nota")
                )
            }
            .sortedBy { it.fecha }
    }

    // ---------- Atenciones ----------
    // Cruza cada atencion con su cita y la mascota de esa cita.
    suspend fun atenciones(uid: String): List<Atencion> {
        // Only the owner's pets and citas are loaded, so an atencion whose cita or pet belongs to
        // someone else has no pet name.
        val mascotas = db.collection("mascota")
            .whereEqualTo("id_propietario", uid).get().await().documents.associateBy { it.id }
        // Each cita id maps to its id_mascota; a missing pet id becomes the empty string, which
        // matches no pet.
        val citas = db.collection("cita")
            .whereEqualTo("id_propietario", uid).get().await().documents
            .associate { it.id to (it.getString("id_mascota")?: "") }
        val docs = db.collection("atencion")
            .whereEqualTo("id_propietario", uid).get().await().documents
        // The chain is atencion id_cita, then the cita's id_mascota, then the pet document; a
        // break anywhere leaves the name and photo null.
        return docs.map { d ->
            val mascota = citas[d.getString("id_cita") ?: ""]?.let { mascotas[it] }
            Atencion(
                id = d.id,
                fecha = texto(d.getTimestamp("fecha_registro")?.toDate()),
                diagnostico = d.getString("diagnostico"),
                tratamiento = d.getString("tratamiento"),
                recomendaciones = d.getString("recomendaciones"),
                mascota = mascota?.getString("nombre"),
                fotoMascota = mascota?.getString("foto")
            )
        }.sortedByDescending { it.fecha }
    }

    // Usuarios como mapas id -> dato; el nombre cae al correo y luego a "-".
    private suspend fun directorio(): Directorio {
        // One full read of usuario gives the three lookups; unlike citas and citasAsignadas,
        // missing names and e-mails become "-" and missing photos become empty strings.
        val docs = db.collection("usuario").get().await().documents
        return Directorio(
            nombres = docs.associate { it.id to (it.getString("nombre") ?: it.getString("correo") ?: "-") },
            correos = docs.associate { it.id to (it.getString("correo") ?: "-") },
            fotos = docs.associate { it.id to (it.getString("foto") ?: "") }
        )
    }

    // ---------- Admin: usuarios ----------
    suspend fun usuarios(): List<UsuarioAdmin> {
        // Every usuario is listed, with "-" in place of a missing nombre, correo, tipo or estado,
        // and the list is sorted by nombre as text.
        val docs = db.collection("usuario").get().await().documents
        return docs.map { d ->
            UsuarioAdmin(
                id = d.id,
                nombre = d.getString("nombre") ?: "-",
                correo = d.getString("correo") ?: "-",
                documento = d.getString("numero_documento"),
                tipo = d.getString("tipo_usuario") ?: "-",
                estado = d.getString("estado") ?: "-",
                foto = d.getString("foto"),
            )
        }
            .sortedBy { it.nombre }
    }

    /**
     * The name, e-mail and photo come from the usuario document with the same id as the proveedor
     * document, which is how guardarProveedor stores providers. Estado is always reported as
     * ACTIVO.
     */
    suspend fun proveedores(): List<Proveedor> {
        val datos = directorio()
        return db.collection("proveedor").get().await().documents.map { proveedor ->
            Proveedor(
                proveedor.id,
                datos.nombres[proveedor.id] ?: "-",
                datos.correos[proveedor.id] ?: "-",
                proveedor.getString("tarjeta_profesional"),
                proveedor.getString("especialidad"),
                "ACTIVO",
                datos.fotos[proveedor.id]
            )
        }.sortedBy { it.nombre }
    }

    /**
     * Admin view of every cita, joined with the directory, servicio names, all pets and all
     * routes, and sorted newest first.
     */
    suspend fun citasTodas(): List<Cita> {
        val datos = directorio()
        val servicios = db.collection("servicio").get().await().documents.associate {
            it.id to (it.getString("nombre") ?: "")
        }
        val mascotas: Map<String, DocumentSnapshot> =
            db.collection("mascota").get().await().documents.associateBy { it.id }
        // Routes are indexed by the appointment they belong to
        val rutas: Map<String, DocumentSnapshot> =
            db.collection("ruta_desplazamiento").get().await().documents.associateBy {
                // As in citas, routes without id_cita fall under the empty key and never match a
                // cita.
                it.getString("id_cita") ?: ""
            }
        return db.collection("cita").get().await().documents.map { cita ->
            val proveedorId = cita.getString("id_proveedor")
            val ruta = rutas[cita.id]
            val mascota = cita.getString("id_mascota")?.let { mascotas[it] }
            Cita(
                id = cita.id,
                fechaHora = texto(cita.getTimestamp("fecha_hora")?.toDate()),
                estado = cita.getString("estado").orEmpty(),
                mascota = mascota?.getString("nombre"),
                fotoMascota = mascota?.getString("foto"),
                servicio = cita.getString("id_servicio")?.let(servicios::get),
                responsable = proveedorId?.let(datos.nombres::get),
                destino = ruta?.getString("destino"),
                idProveedor = proveedorId,
                idPropietario = cita.getString("id_propietario"),
                idServicio = cita.getString("id_servicio"),
                propietario = cita.getString("id_propietario")?.let(datos.nombres::get),
                fotoResponsable = proveedorId?.let(datos.fotos::get),
                fotoPropietario = cita.getString("id_propietario")?.let(datos.fotos::get),
                origen = ruta?.getString("origen"),
                latOrigen = ruta?.getDouble("lat_origen"),
                lngOrigen = ruta?.getDouble("lng_origen"),
                latDestino = ruta?.getDouble("lat"),
                lngDestino = ruta?.getDouble("lng"),
                distanciaKm = ruta?.getDouble("distancia_km"),
                idRuta = ruta?.id
            )
        }.sortedByDescending { it.fechaHora }
    }

    /**
     * Every pet with its owner's name and photo; an unknown or missing owner shows as "-".
     */
    suspend fun mascotasTodas(): List<MascotaAdmin> {
        val datos = directorio()
        return db.collection("mascota").get().await().documents.map { mascota ->
            val propietarioId = mascota.getString("id_propietario")
            MascotaAdmin(
                id = mascota.id,
                nombre = mascota.getString("nombre") ?: "-",
                especie = mascota.getString("especie"),
                raza = mascota.getString("raza"),
                fechaNacimiento = mascota.getString("fecha_nacimiento"),
                foto = mascota.getString("foto"),
                propietario = propietarioId?.let(datos.nombres::get) ?: "-",
                idPropietario = propietarioId,
                fotoPropietario = propietarioId?.let(datos.fotos::get)
            )
        }.sortedBy { it.nombre }
    }

    // Admin queries that load subscriptions, treatments and payments from Firestore and join
    // them with the owners' and providers' names and photos and with the plan names.

    suspend fun suscripciones(): List<SuscripcionAdmin> {
        // Plan names are looked up by id_plan; an unknown plan gives null.
        val directorio = directorio()
        val planes = db.collection("plan").get().await().documents
            .associate { documento -> documento.id to (documento.getString("nombre") ?: "") }
        // Sorted by the formatted fecha_inicio text, newest first, with subscriptions that have no
        // start date last.
        return db.collection("suscripcion").get().await().documents.map { documento ->
            val idPropietario = documento.getString("id_propietario")
            SuscripcionAdmin(
                id = documento.id,
                propietario = idPropietario?.let { directorio.nombres[it] } ?: "-",
                fotoPropietario = idPropietario?.let { directorio.fotos[it] },
                plan = documento.getString("id_plan")?.let { planes[it] },
                inicio = texto(documento.getTimestamp("fecha_inicio")?.toDate()),
                fin = texto(documento.getTimestamp("fecha_fin")?.toDate()),
                estado = documento.getString("estado") ?: "-"
            )
        }.sortedByDescending { it.inicio }
    }

    /**
     * Joins each atencion to its cita and that cita's pet; the owner comes from the cita, while
     * the provider comes from the atencion itself.
     */
    suspend fun tratamientos(): List<TratamientoAdmin> {
        val directorio = directorio()
        val citas = db.collection("cita").get().await().documents.associateBy { it.id }
        val mascotas = db.collection("mascota").get().await().documents.associateBy { it.id }
        return db.collection("atencion").get().await().documents.map { documento ->
            val cita = documento.getString("id_cita")?.let(citas::get)
            val mascota = cita?.getString("id_mascota")?.let(mascotas::get)
            TratamientoAdmin(
                id = documento.id,
                fecha = texto(documento.getTimestamp("fecha_registro")?.toDate()),
                mascota = mascota?.getString("nombre"),
                fotoMascota = mascota?.getString("foto"),
                propietario = cita?.getString("id_propietario")?.let { directorio.nombres[it] },
                fotoPropietario = cita?.getString("id_propietario")?.let { directorio.fotos[it] },
                proveedor = documento.getString("id_proveedor")?.let { directorio.nombres[it] },
                idProveedor = documento.getString("id_proveedor"),
                fotoProveedor = documento.getString("id_proveedor")?.let { directorio.fotos[it] },
                diagnostico = documento.getString("diagnostico"),
                tratamiento = documento.getString("tratamiento"),
                recomendaciones = documento.getString("recomendaciones")
            )
        }.sortedByDescending { it.fecha }
    }

    /**
     * Payments sorted by fecha_pago text, newest first; payments not yet marked PAGADO have no
     * date and go last.
     */
    suspend fun pagos(): List<Pago> {
        val directorio = directorio()
        return db.collection("pago").get().await().documents.map { documento ->
            val propietario = documento.getString("id_propietario")
            Pago(
                id = documento.id,
                propietario = propietario?.let { directorio.nombres[it] },
                fotoPropietario = propietario?.let { directorio.fotos[it] },
                monto = documento.numero("monto"),
                estado = documento.getString("estado") ?: "-",
                referencia = documento.getString("referencia_externa"),
                fecha = texto(documento.getTimestamp("fecha_pago")?.toDate())
            )
        }.sortedByDescending { it.fecha }
    }

    // Builds the admin summary: the size of each Firestore collection, the citas
    // counted per estado and the sum of the amounts of paid payments.
    suspend fun resumen(): ResumenAdmin {
        // Each count reads the whole collection and takes its size.
        val citas = db.collection(COL_CITAS).get().await().documents
        val pagosDocs = db.collection(COL_PAGOS).get().await().documents
        // Citas without estado are counted under the empty key.
        val citasPorEstado = citas.groupingBy { it.getString("estado").orEmpty() }.eachCount()
        // Only payments with estado exactly PAGADO add to the total.
        val totalPagado = pagosDocs
            .filter { it.getString("estado") == "PAGADO" }
            .sumOf { it.numero("monto") }
        return ResumenAdmin(
            citas = citas.size,
            citasPorEstado = citasPorEstado,
            usuarios = db.collection(COL_USUARIOS).get().await().size(),
            proveedores = db.collection(COL_PROVEEDORES).get().await().size(),
            mascotas = db.collection(COL_MASCOTAS).get().await().size(),
            servicios = db.collection(COL_SERVICIOS).get().await().size(),
            planes = db.collection(COL_PLANES).get().await().size(),
            suscripciones = db.collection(COL_SUSCRIPCIONES).get().await().size(),
            tratamientos = db.collection(COL_ATENCIONES).get().await().size(),
            pagos = pagosDocs.size,
            pagosCobrados = totalPagado,
            rutas = db.collection(COL_RUTAS).get().await().size(),
            eventos = db.collection(COL_EVENTOS).get().await().size(),
            promociones = db.collection("promociones").get().await().size()
        )
    }

    /**
     * Steps run in order without a batch: the cita gets its provider and estado first, then the
     * agenda block, then the trace entry.
     */
    suspend fun asignarCita(idCita: String, idPropietario: String?, idProveedor: String, estado: String, fechaHora: Date?, responsable: String) {
        db.collection("cita").document(idCita).update(
            mapOf("id_proveedor" to idProveedor, "estado" to estado)
        ).await()
        // Without a date the agenda is left alone. With a date the block is merged into the
        // document with the cita's id and lasts one hour.
        if (fechaHora != null) {
            // Agenda usa Timestamp de Firestore para el rango inicio/fin (una hora)
            db.collection("agenda").document(idCita).set(mapOf(
                "id_cita" to idCita, "id_propietario" to idPropietario, "id_proveedor" to idProveedor,
                "inicio" to Timestamp(fechaHora), "fin" to Timestamp(Date(fechaHora.time + 3_600_000L)),
                "estado" to estado
            ), SetOptions.merge()).await()
        }
        // Unlike crearCita, the responsible user here is the caller-given responsable, not the
        // owner.
        db.collection("trazabilidad_cita").add(mapOf(
            "id_cita" to idCita, "id_propietario" to idPropietario, "id_proveedor" to idProveedor,
            "id_usuario_responsable" to responsable, "estado_nuevo" to estado, "fecha_evento" to Timestamp(Date())
        )).await()
    }

    // ── ADMIN: registros maestros (crea cuando id es nulo o vacio; actualiza cuando existe) ──

    // Helper generico: guarda o actualiza documento por id (si id viene vacio, crea uno nuevo)
    private suspend fun guardar(coleccion: String, id: String?, datos: Map<String, Any?>) {
        // A null or blank id creates a document with a generated id; otherwise the given id is
        // used, and the document is created if it does not exist.
        val ref = if (id == null || id.isBlank()) db.collection(coleccion).document() else db.collection(coleccion).document(id)
        // Merging keeps fields that are not in datos, for example correo and foto when
        // guardarUsuario edits a user, but a null value in datos is written as null.
        ref.set(datos, SetOptions.merge()).await()
    }

    suspend fun guardarServicio(id: String?, nombre: String, precio: Double, duracion: Int) =
        guardar("servicio", id, mapOf("nombre" to nombre, "precio_base" to precio, "duracion_minutos" to duracion))

    suspend fun guardarPlan(id: String?, nombre: String, precio: Double, vigencia: Int, estado: String) =
        guardar("plan", id, mapOf("nombre" to nombre, "precio" to precio, "vigencia_dias" to vigencia, "estado" to estado))

    suspend fun guardarUsuario(id: String?, nombre: String, documento: String, tipo: String, estado: String) =
        guardar("usuario", id, mapOf("nombre" to nombre, "numero_documento" to documento, "tipo_usuario" to tipo, "estado" to estado))

    /**
     * The proveedor document id is the usuario id and is also stored as id_usuario; proveedores
     * relies on this to find the provider's name and photo.
     */
    suspend fun guardarProveedor(id: String, tarjeta: String, especialidad: String) =
        guardar("proveedor", id, mapOf("id_usuario" to id, "tarjeta_profesional" to tarjeta, "especialidad" to especialidad))

    /**
     * Writes every field, including owner and photo, even when editing an existing pet.
     */
    suspend fun guardarMascotaAdmin(id: String?, nombre: String, especie: String, raza: String, nacimiento: String, foto: String, idPropietario: String) =
        guardar("mascota", id, mapOf("nombre" to nombre, "especie" to especie, "raza" to raza, "fecha_nacimiento" to nacimiento, "foto" to foto, "id_propietario" to idPropietario))

    suspend fun guardarEvento(id: String?, nombre: String, fecha: String, texto: String, imagen: String) =
        guardar("eventos", id, mapOf("nombre_evento" to nombre, "fecha_evento" to fecha, "texto_evento" to texto, "imagen_evento" to imagen))

    suspend fun guardarPromocion(id: String?, nombre: String, descuento: String, texto: String, fecha: String, imagen: String) =
        guardar("promociones", id, mapOf("nombre_promo" to nombre, "descuento_promo" to descuento, "texto_promo" to texto, "fecha_promo" to fecha, "imagen_promo" to imagen))

    /**
     * fecha_pago is set to now only when estado is PAGADO. Because of the merge, saving a payment
     * with any other estado clears an earlier payment date.
     */
    suspend fun guardarPago(id: String?, idPropietario: String, monto: Double, estado: String, referencia: String) =
        guardar("pago", id, mapOf("id_propietario" to idPropietario, "monto" to monto, "estado" to estado, "referencia_externa" to referencia, "fecha_pago" to if (estado == "PAGADO") Timestamp(Date()) else null))

    /**
     * The period is always 30 days from now (30 × 24 × 3_600_000 = 2_592_000_000 ms), whatever the
     * plan's vigencia, and editing an existing subscription resets both dates.
     */
    suspend fun guardarSuscripcion(id: String?, idPropietario: String, idPlan: String, estado: String) {
        val inicio = Date(); val fin = Date(inicio.time + 30L * 24 * 3_600_000)
        guardar("suscripcion", id, mapOf("id_propietario" to idPropietario, "id_plan" to idPlan, "fecha_inicio" to Timestamp(inicio), "fecha_fin" to Timestamp(fin), "estado" to estado))
    }

    // ── PROVEEDOR: tratamiento (atencion) + completar su cita ──
    suspend fun guardarTratamiento(idCita: String, idPropietario: String?, idProveedor: String, diagnostico: String, tratamiento: String, recomendaciones: String) {
        // Si no llega el propietario, se toma de la cita
        val owner = idPropietario ?: db.collection("cita").document(idCita).get().await()
            .getString("id_propietario")
        // The atencion uses the cita id as its document id, so a cita has at most one atencion and
        // saving again merges into it. The owner may be null if the cita has no id_propietario.
        guardar("atencion", idCita, mapOf("id_cita" to idCita, "id_propietario" to owner, "id_proveedor" to idProveedor, "diagnostico" to diagnostico, "tratamiento" to tratamiento, "recomendaciones" to recomendaciones, "fecha_registro" to Timestamp(Date())))
        // Runs after the atencion is saved, so the cita is marked FINALIZADA only once the
        // atencion has been written. No trace entry is added for this change.
        db.collection("cita").document(idCita).update("estado", "FINALIZADA").await()
    }
}

/** Datos para mostrar en la pantalla de inicio. */
data class DatosHome(
    /** Citas del usuario entre hoy y el resto de la semana, ordenadas por fecha. */
    val citasDeHoyYSemana: List<Map<String, Any?>>,
    /** Contadores enteros por id de servicio. */
    val contadorPorServicio: Map<String, Int>
)

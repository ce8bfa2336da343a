/*
 * Holds reusable composable lambdas as properties of one singleton object: fixed labels, button
 * contents, icons, empty-list messages and row renderers. Because they are object properties, each
 * lambda is built once, when the object is first accessed, and the same instance is returned on
 * every read. The receiver type on each lambda decides which slot it fits: RowScope for row-shaped
 * content such as Material3 button content, ColumnScope for column content, and LazyItemScope for
 * a lazy list item. The row renderers take a data record plus an edit callback and map its fields
 * onto FilaDato or TarjetaTratamiento. Where a field is null, they show "-" in its place.
 */
package com.norrenix.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsPantallasKt {
  internal val pestanaIngresar: @Composable () -> Unit = { Text("Ingresar") }

  internal val pestanaRegistrarse: @Composable () -> Unit = { Text("Registrarse") }

  internal val etiquetaNombreCompleto: @Composable () -> Unit = { Text("Nombre completo") }

  internal val etiquetaCorreo: @Composable () -> Unit = { Text("Correo electrónico") }

  /**
   * The RowScope receiver means this can only be invoked inside a row scope, so it is passed as
   * button content rather than called directly.
   */
  internal val textoOlvideContrasena: @Composable RowScope.() -> Unit = {
      Text("Olvidé mi contraseña", color = Azul, fontSize = 13.sp)
  }

  internal val textoContinuarConGoogle: @Composable RowScope.() -> Unit = { Text("Continuar con Google") }

  internal val guardarFormulario: @Composable RowScope.() -> Unit = { Text("Guardar") }

  internal val cancelarFormulario: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  /**
   * The LazyItemScope receiver makes this usable as the content of a single lazy list item.
   */
  internal val tituloModulos: @Composable LazyItemScope.() -> Unit = {
      TituloSeccion("Modulos de administracion")
  }

  /**
   * The first three FilaDato arguments are positional. A null documento yields "Documento: -".
   * Passing true for cuadradoConInicial is shared with the proveedor, suscripcion and pago rows;
   * the mascota, servicio, plan, evento and promocion rows leave it at FilaDato's default.
   */
  internal val filaUsuario: @Composable (UsuarioAdmin, () -> Unit) -> Unit = { u, editar ->
      FilaDato(
          u.nombre,
          u.correo,
          "Documento: ${u.documento ?: "-"}",
          u.estado,
          u.foto,
          cuadradoConInicial = true,
          onEditar = editar,
      )
  }

  /**
   * No estado is passed, so foto must be named. With especialidad "Cirugia" and a null tarjeta,
   * the third line reads "Cirugia  |  T.P. -".
   */
  internal val filaProveedor: @Composable (Proveedor, () -> Unit) -> Unit = { p, editar ->
      FilaDato(
          p.nombre,
          p.correo,
          "${p.especialidad ?: "-"}  |  T.P. ${p.tarjeta ?: "-"}",
          foto = p.foto,
          cuadradoConInicial = true,
          onEditar = editar,
      )
  }

  /**
   * listOfNotNull drops missing parts before joining. Especie "Perro" with raza null gives
   * "Perro", not "Perro - null". If both are null, the second line is an empty string.
   */
  internal val filaMascota: @Composable (MascotaAdmin, () -> Unit) -> Unit = { m, editar ->
      FilaDato(
          m.nombre,
          listOfNotNull(m.especie, m.raza).joinToString(" - "),
          "Dueno: ${m.propietario ?: "-"}",
          foto = m.foto,
          onEditar = editar,
      )
  }

  /**
   * A missing propietario makes the title itself "-". The end date is formatted through
   * fechaLegible before being shown after "Hasta: ".
   */
  internal val filaSuscripcion: @Composable (SuscripcionAdmin, () -> Unit) -> Unit = { s, editar ->
      FilaDato(
          s.propietario ?: "-",
          "Plan: ${s.plan ?: "-"}",
          "Hasta: ${fechaLegible(s.fin)}",
          s.estado,
          s.fotoPropietario,
          cuadradoConInicial = true,
          onEditar = editar,
      )
  }

  /**
   * The edit callback is discarded, so this row passes no onEditar to the card. It shows the
   * provider's name and photo under the label "Veterinario".
   */
  internal val filaTratamiento: @Composable (TratamientoAdmin, () -> Unit) -> Unit = { t, _ ->
      TarjetaTratamiento(t, t.proveedor, t.fotoProveedor, "Veterinario")
  }

  /**
   * This uses the same card as filaTratamiento but shows the owner's name and photo, labelled
   * "Dueno", and takes no callback at all.
   */
  internal val tarjetaTratamientoDueno: @Composable (TratamientoAdmin) -> Unit = { t ->
      TarjetaTratamiento(t, t.propietario, t.fotoPropietario, "Dueno")
  }

  /**
   * The amount, formatted by pesos, becomes the title line. The owner and reference lines fall
   * back to "-" when null.
   */
  internal val filaPago: @Composable (Pago, () -> Unit) -> Unit = { p, editar ->
      FilaDato(
          pesos(p.monto),
          "Propietario: ${p.propietario ?: "-"}",
          "Referencia: ${p.referencia ?: "-"}",
          p.estado,
          p.fotoPropietario,
          cuadradoConInicial = true,
          onEditar = editar,
      )
  }

  /**
   * The subtitle combines price and duration. For example, duracionMinutos 30 gives "<price>  |
   * 30 min". With no photo, the fixed drawable is passed as the icon.
   */
  internal val filaServicio: @Composable (Servicio, () -> Unit) -> Unit = { s, editar ->
      FilaDato(
          s.nombre,
          "${pesos(s.precioBase)}  |  ${s.duracionMinutos} min",
          iconoRes = R.drawable.ic_medical_services,
          onEditar = editar,
      )
  }

  /**
   * Here estado is named because the third text argument is skipped. A vigenciaDias of 30 renders
   * as "<price>  |  30 dias".
   */
  internal val filaPlan: @Composable (Plan, () -> Unit) -> Unit = { p, editar ->
      FilaDato(
          p.nombre,
          "${pesos(p.precio)}  |  ${p.vigenciaDias} dias",
          estado = p.estado,
          iconoRes = R.drawable.ic_storefront,
          onEditar = editar,
      )
  }

  /**
   * Only the non-null values among fecha, horaInicio and horaFin are joined with two spaces. For
   * example, with horaInicio null the line reads "<fecha>  <horaFin>". The event drawable is
   * passed only when imagen is null or blank; otherwise iconoRes is null and the image goes
   * through foto.
   */
  internal val filaEvento: @Composable (Evento, () -> Unit) -> Unit = { ev, editar ->
      FilaDato(
          ev.nombre,
          listOfNotNull(ev.fecha, ev.horaInicio, ev.horaFin).joinToString("  "),
          ev.texto,
          foto = ev.imagen,
          iconoRes = if (ev.imagen.isNullOrBlank()) R.drawable.ic_event else null,
          onEditar = editar,
      )
  }

  /**
   * This follows the same pattern as filaEvento: fecha and descuento are joined with two spaces
   * when present. The price-check drawable is passed only when imagen is null or blank.
   */
  internal val filaPromocion: @Composable (Promocion, () -> Unit) -> Unit = { pr, editar ->
      FilaDato(
          pr.nombre,
          listOfNotNull(pr.fecha, pr.descuento).joinToString("  "),
          pr.texto,
          foto = pr.imagen,
          iconoRes = if (pr.imagen.isNullOrBlank()) R.drawable.ic_price_check else null,
          onEditar = editar,
      )
  }

  internal val guardarAsignacion: @Composable RowScope.() -> Unit = { Text("Guardar") }

  internal val cancelarAsignacion: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val botonAsignar: @Composable RowScope.() -> Unit = {
      Text("Asignar", color = Azul, fontSize = 13.sp)
  }

  internal val botonTrazabilidadAdmin: @Composable RowScope.() -> Unit = {
      Text("Trazabilidad", color = Azul, fontSize = 13.sp)
  }

  /**
   * The content description lets accessibility services announce this icon-only control. The white
   * tint is fixed here, not taken from the theme.
   */
  internal val iconoAcerca: @Composable () -> Unit = {
      Icon(Icons.Filled.Info, "Acerca de", tint = Color.White)
  }

  internal val iconoCerrarSesion: @Composable () -> Unit = {
      Icon(Icons.Filled.Logout, "Cerrar sesion", tint = Color.White)
  }

  /**
   * The icon has a null content description because the Text beside it already labels the button.
   * The 8.dp spacer separates icon and text.
   */
  internal val botonAgendarCita: @Composable RowScope.() -> Unit = {
      Icon(Icons.Filled.Add, null)
      Spacer(Modifier.width(8.dp))
      Text("Agendar cita")
  }

  internal val botonHistorial: @Composable RowScope.() -> Unit = {
      Icon(Icons.Filled.History, null)
      Spacer(Modifier.width(8.dp))
      Text("Historial de tratamientos")
  }

  internal val etiquetaNuevoCorreo: @Composable () -> Unit = { Text("Correo electronico") }

  internal val botonGuardarCorreo: @Composable RowScope.() -> Unit = { Text("Guardar correo") }

  internal val botonGuardarContrasena: @Composable RowScope.() -> Unit = { Text("Guardar contraseña") }

  /**
   * The ColumnScope receiver places this message inside a column. The 16.dp padding and Gris
   * colour set it apart from real list rows.
   */
  internal val sinEventos: @Composable ColumnScope.() -> Unit = {
      Text(
          "Todavía no hay eventos publicados.",
          modifier = Modifier.padding(16.dp),
          color = Gris,
          fontSize = 14.sp,
      )
  }

  /**
   * This empty-state message for promotions uses the same padding, colour and size as sinEventos.
   */
  internal val sinPromociones: @Composable ColumnScope.() -> Unit = {
      Text(
          "Todavía no hay promociones publicadas.",
          modifier = Modifier.padding(16.dp),
          color = Gris,
          fontSize = 14.sp,
      )
  }

  /**
   * Edit and delete icons each carry their own description and colour: Azul for edit, Rojo for
   * delete.
   */
  internal val iconoEditar: @Composable () -> Unit = {
      Icon(Icons.Filled.Edit, "Editar", tint = Azul)
  }

  internal val iconoEliminar: @Composable () -> Unit = {
      Icon(Icons.Filled.Delete, "Eliminar", tint = Rojo)
  }

  /**
   * This uses the same icon-plus-label layout as botonAgendarCita, but with a 6.dp gap instead of
   * 8.dp.
   */
  internal val botonNueva: @Composable RowScope.() -> Unit = {
      Icon(Icons.Filled.Add, null)
      Spacer(Modifier.width(6.dp))
      Text("Nueva")
  }

  internal val guardarMascota: @Composable RowScope.() -> Unit = { Text("Guardar") }

  internal val cancelarMascota: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val etiquetaNombre: @Composable () -> Unit = { Text("Nombre") }

  internal val etiquetaEspecie: @Composable () -> Unit = { Text("Especie (perro, gato...)") }

  internal val etiquetaRaza: @Composable () -> Unit = { Text("Raza") }

  internal val etiquetaEdad: @Composable () -> Unit = { Text("Edad") }

  internal val botonElegirEdad: @Composable RowScope.() -> Unit = { Text("Elegir edad") }

  internal val aceptarEdad: @Composable RowScope.() -> Unit = { Text("Aceptar") }

  internal val cancelarEdad: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val tituloEdad: @Composable () -> Unit = { Text("Edad de la mascota") }

  /**
   * The ranges "0 a 16" and "0 a 11" are only label text. Nothing in this lambda enforces them on
   * the entered value.
   */
  internal val etiquetaAnios: @Composable () -> Unit = { Text("Años (0 a 16)") }

  internal val etiquetaMeses: @Composable () -> Unit = { Text("Meses (0 a 11)") }

  internal val guardarFotoSeguridad: @Composable RowScope.() -> Unit = { Text("Guardar") }

  /**
   * The sign-out label is coloured Rojo. It is a RowScope text slot, separate from the white icon
   * in iconoCerrarSesion.
   */
  internal val botonCerrarSesion: @Composable RowScope.() -> Unit = {
      Text("Cerrar sesión", color = Rojo)
  }

  internal val tituloFotoSeguridad: @Composable () -> Unit = { Text("Foto de seguridad") }

  internal val botonAdquirirPlan: @Composable RowScope.() -> Unit = {
      Text(
          "Adquirir este plan",
          color = Azul,
          fontSize = 14.sp,
      )
  }

  internal val confirmarAdquirir: @Composable RowScope.() -> Unit = { Text("Adquirir") }

  internal val cancelarAdquirir: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val tituloAdquirir: @Composable () -> Unit = { Text("Adquirir plan") }

  internal val botonTrazabilidad: @Composable RowScope.() -> Unit = {
      Text("Trazabilidad", color = Azul, fontSize = 13.sp)
  }

  internal val botonVerRuta: @Composable RowScope.() -> Unit = {
      Text("Ver ruta", color = Azul, fontSize = 13.sp)
  }

  internal val botonReagendar: @Composable RowScope.() -> Unit = {
      Text("Reagendar", color = Azul, fontSize = 13.sp)
  }

  internal val botonCancelarCita: @Composable RowScope.() -> Unit = {
      Text("Cancelar", color = Rojo, fontSize = 13.sp)
  }

  /**
   * The confirming action is tinted Rojo. The "Volver" option below keeps the default colour.
   */
  internal val confirmarCancelacion: @Composable RowScope.() -> Unit = {
      Text("Sí, cancelar", color = Rojo)
  }

  internal val volverCancelacion: @Composable RowScope.() -> Unit = { Text("Volver") }

  internal val tituloCancelarCita: @Composable () -> Unit = { Text("Cancelar cita") }

  internal val confirmarReagendar: @Composable RowScope.() -> Unit = { Text("Reagendar") }

  internal val cancelarReagendar: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val tituloReagendar: @Composable () -> Unit = { Text("Reagendar cita") }

  internal val botonElegirFecha: @Composable RowScope.() -> Unit = { Text("Elegir fecha") }

  internal val cerrarTrazabilidad: @Composable RowScope.() -> Unit = { Text("Cerrar") }

  internal val tituloTrazabilidad: @Composable () -> Unit = { Text("Trazabilidad de la cita") }

  internal val cerrarHistorial: @Composable RowScope.() -> Unit = { Text("Cerrar") }

  internal val tituloHistorial: @Composable () -> Unit = { Text("Historial de tratamientos") }

  internal val iconoCerrarAgenda: @Composable () -> Unit = {
      Icon(Icons.Filled.Close, "Cerrar", tint = Color.White)
  }

  internal val etiquetaHora: @Composable () -> Unit = { Text("Hora") }

  internal val etiquetaMinuto: @Composable () -> Unit = { Text("Min") }

  internal val etiquetaDireccion: @Composable () -> Unit = { Text("Dirección del domicilio") }

  /**
   * The icon shrinks to 16.dp. softWrap false together with maxLines 1 keeps "Mi ubicación" on one
   * line even when the button is narrow.
   */
  internal val botonMiUbicacion: @Composable RowScope.() -> Unit = {
      Icon(Icons.Filled.MyLocation, null, Modifier.size(16.dp))
      Spacer(Modifier.width(6.dp))
      Text("Mi ubicación", fontSize = 12.sp, softWrap = false, maxLines = 1)
  }

  /**
   * This uses the same compact single-line layout as botonMiUbicacion, with the location-pin icon.
   */
  internal val botonVerMapa: @Composable RowScope.() -> Unit = {
      Icon(Icons.Filled.LocationOn, null, Modifier.size(16.dp))
      Spacer(Modifier.width(6.dp))
      Text("Ver mapa", fontSize = 12.sp, softWrap = false, maxLines = 1)
  }

  internal val cancelarAgenda: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  /**
   * White text is set explicitly here, unlike the other "Cerrar" labels in this object, which use
   * the default colour.
   */
  internal val cerrarRuta: @Composable RowScope.() -> Unit = {
      Text("Cerrar", color = Color.White)
  }

  internal val cerrarMapa: @Composable RowScope.() -> Unit = { Text("Cerrar", color = Color.White) }

  internal val botonCentrarPin: @Composable RowScope.() -> Unit = { Text("Centrar pin") }

  /**
   * This is a plain text label for the action that accepts the chosen map point.
   */
  internal val botonUsarEstePunto: @Composable RowScope.() -> Unit = { Text("Usar este punto") }
}

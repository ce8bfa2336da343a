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

/**
 * Every value here captures no state, so each lambda is built once and shared by all compositions
 * rather than reallocated on each recomposition. Keep new entries free of captured locals.
 */
object `ComposableSingletons$PantallasKt` {
  internal val `lambda$215928361`: @Composable () -> Unit = { Text("Ingresar") }

  internal val `lambda$-427039854`: @Composable () -> Unit = { Text("Registrarse") }

  internal val `lambda$-2018624942`: @Composable () -> Unit = { Text("Nombre completo") }

  internal val `lambda$1135725965`: @Composable () -> Unit = { Text("Correo electrónico") }

  internal val `lambda$-1513402614`: @Composable RowScope.() -> Unit = {
      Text("Olvidé mi contraseña", color = Azul, fontSize = 13.sp)
  }

  internal val `lambda$-930891467`: @Composable RowScope.() -> Unit = { Text("Continuar con Google") }

  internal val `lambda$-1461178855`: @Composable RowScope.() -> Unit = { Text("Guardar") }

  internal val `lambda$783379543`: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val `lambda$1664085806`: @Composable LazyItemScope.() -> Unit = {
      TituloSeccion("Modulos de administracion")
  }

  /**
   * A null documento shows as "Documento: -" so the line keeps its shape.
   */
  internal val `lambda$-436502075`: @Composable (UsuarioAdmin, () -> Unit) -> Unit = { u, editar ->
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
   * Each missing field falls back to "-" on its own. A null especialidad with tarjeta "12" reads
   * "-  |  T.P. 12".
   */
  internal val `lambda$-195628929`: @Composable (Proveedor, () -> Unit) -> Unit = { p, editar ->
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
   * listOfNotNull drops a missing especie or raza, so there is no dangling separator. Only "perro"
   * gives "perro", both give "perro - criollo", and neither gives an empty subtitle.
   */
  internal val `lambda$-1158255823`: @Composable (MascotaAdmin, () -> Unit) -> Unit = { m, editar ->
      FilaDato(
          m.nombre,
          listOfNotNull(m.especie, m.raza).joinToString(" - "),
          "Dueno: ${m.propietario ?: "-"}",
          foto = m.foto,
          onEditar = editar,
      )
  }

  /**
   * A null propietario makes the title "-" rather than blank, so the row still has a visible
   * heading.
   */
  internal val `lambda$1850493490`: @Composable (SuscripcionAdmin, () -> Unit) -> Unit = { s, editar ->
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
   * The edit callback is ignored, so this row hands no edit action to the card. The card is
   * labelled from the provider's side.
   */
  internal val `lambda$1614804737`: @Composable (TratamientoAdmin, () -> Unit) -> Unit = { t, _ ->
      TarjetaTratamiento(t, t.proveedor, t.fotoProveedor, "Veterinario")
  }

  /**
   * Takes no edit callback at all and shows the same treatment from the owner's side.
   */
  internal val `lambda$1473905190`: @Composable (TratamientoAdmin) -> Unit = { t ->
      TarjetaTratamiento(t, t.propietario, t.fotoPropietario, "Dueno")
  }

  /**
   * The formatted amount is the title, so payments are scanned by amount first.
   */
  internal val `lambda$-183934340`: @Composable (Pago, () -> Unit) -> Unit = { p, editar ->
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
   * Services carry no photo, so a fixed drawable is always used as the leading image.
   */
  internal val `lambda$-509261886`: @Composable (Servicio, () -> Unit) -> Unit = { s, editar ->
      FilaDato(
          s.nombre,
          "${pesos(s.precioBase)}  |  ${s.duracionMinutos} min",
          iconoRes = R.drawable.ic_medical_services,
          onEditar = editar,
      )
  }

  internal val `lambda$1510308095`: @Composable (Plan, () -> Unit) -> Unit = { p, editar ->
      FilaDato(
          p.nombre,
          "${pesos(p.precio)}  |  ${p.vigenciaDias} dias",
          estado = p.estado,
          iconoRes = R.drawable.ic_storefront,
          onEditar = editar,
      )
  }

  /**
   * The fallback icon is passed only when imagen is null or blank, so a row shows either the photo
   * or the icon, never both. The subtitle keeps only the non-null parts: fecha "2" and horaInicio
   * "9:00" with no horaFin give "2  9:00".
   */
  internal val `lambda$-1519055612`: @Composable (Evento, () -> Unit) -> Unit = { ev, editar ->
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
   * As with events, the price-check icon stands in only when imagen is null or blank. A null
   * descuento leaves just the fecha in the subtitle.
   */
  internal val `lambda$-669298881`: @Composable (Promocion, () -> Unit) -> Unit = { pr, editar ->
      FilaDato(
          pr.nombre,
          listOfNotNull(pr.fecha, pr.descuento).joinToString("  "),
          pr.texto,
          foto = pr.imagen,
          iconoRes = if (pr.imagen.isNullOrBlank()) R.drawable.ic_price_check else null,
          onEditar = editar,
      )
  }

  internal val `lambda$468034176`: @Composable RowScope.() -> Unit = { Text("Guardar") }

  internal val `lambda$33528578`: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val `lambda$-783377474`: @Composable RowScope.() -> Unit = {
      Text("Asignar", color = Azul, fontSize = 13.sp)
  }

  internal val `lambda$-357651979`: @Composable RowScope.() -> Unit = {
      Text("Trazabilidad", color = Azul, fontSize = 13.sp)
  }

  /**
   * This icon stands alone in its button, so the content description is its only accessible label.
   */
  internal val `lambda$1646202519`: @Composable () -> Unit = {
      Icon(Icons.Filled.Info, "Acerca de", tint = Color.White)
  }

  internal val `lambda$356102912`: @Composable () -> Unit = {
      Icon(Icons.Filled.Logout, "Cerrar sesion", tint = Color.White)
  }

  /**
   * The icon has no content description because the adjacent Text already labels the button. A
   * description would make screen readers announce it twice.
   */
  internal val `lambda$-75732918`: @Composable RowScope.() -> Unit = {
      Icon(Icons.Filled.Add, null)
      Spacer(Modifier.width(8.dp))
      Text("Agendar cita")
  }

  internal val `lambda$1680931404`: @Composable RowScope.() -> Unit = {
      Icon(Icons.Filled.History, null)
      Spacer(Modifier.width(8.dp))
      Text("Historial de tratamientos")
  }

  internal val `lambda$1568577350`: @Composable () -> Unit = { Text("Correo electronico") }

  internal val `lambda$1124366512`: @Composable RowScope.() -> Unit = { Text("Guardar correo") }

  internal val `lambda$-1922113877`: @Composable RowScope.() -> Unit = { Text("Guardar contraseña") }

  internal val `lambda$1134460300`: @Composable ColumnScope.() -> Unit = {
      Text(
          "Todavía no hay eventos publicados.",
          modifier = Modifier.padding(16.dp),
          color = Gris,
          fontSize = 14.sp,
      )
  }

  internal val `lambda$-2007041264`: @Composable ColumnScope.() -> Unit = {
      Text(
          "Todavía no hay promociones publicadas.",
          modifier = Modifier.padding(16.dp),
          color = Gris,
          fontSize = 14.sp,
      )
  }

  internal val `lambda$-701750443`: @Composable () -> Unit = {
      Icon(Icons.Filled.Edit, "Editar", tint = Azul)
  }

  internal val `lambda$-353696578`: @Composable () -> Unit = {
      Icon(Icons.Filled.Delete, "Eliminar", tint = Rojo)
  }

  internal val `lambda$1395066559`: @Composable RowScope.() -> Unit = {
      Icon(Icons.Filled.Add, null)
      Spacer(Modifier.width(6.dp))
      Text("Nueva")
  }

  internal val `lambda$184255464`: @Composable RowScope.() -> Unit = { Text("Guardar") }

  internal val `lambda$-1658220250`: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val `lambda$-342380592`: @Composable () -> Unit = { Text("Nombre") }

  internal val `lambda$-2144282311`: @Composable () -> Unit = { Text("Especie (perro, gato...)") }

  internal val `lambda$-962049576`: @Composable () -> Unit = { Text("Raza") }

  internal val `lambda$220183159`: @Composable () -> Unit = { Text("Edad") }

  internal val `lambda$191902541`: @Composable RowScope.() -> Unit = { Text("Elegir edad") }

  internal val `lambda$733948003`: @Composable RowScope.() -> Unit = { Text("Aceptar") }

  internal val `lambda$2123242017`: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val `lambda$1863776764`: @Composable () -> Unit = { Text("Edad de la mascota") }

  /**
   * The range is only label text. Nothing here limits what the field accepts.
   */
  internal val `lambda$672307687`: @Composable () -> Unit = { Text("Años (0 a 16)") }

  /**
   * As with years, this label states the month range without enforcing it.
   */
  internal val `lambda$1128521552`: @Composable () -> Unit = { Text("Meses (0 a 11)") }

  internal val `lambda$1078527604`: @Composable RowScope.() -> Unit = { Text("Guardar") }

  internal val `lambda$-203644682`: @Composable RowScope.() -> Unit = {
      Text("Cerrar sesión", color = Rojo)
  }

  internal val `lambda$-362631237`: @Composable () -> Unit = { Text("Foto de seguridad") }

  internal val `lambda$1875765922`: @Composable RowScope.() -> Unit = {
      Text(
          "Adquirir este plan",
          color = Azul,
          fontSize = 14.sp,
      )
  }

  internal val `lambda$501053074`: @Composable RowScope.() -> Unit = { Text("Adquirir") }

  internal val `lambda$839340624`: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val `lambda$-854983893`: @Composable () -> Unit = { Text("Adquirir plan") }

  internal val `lambda$-915754698`: @Composable RowScope.() -> Unit = {
      Text("Trazabilidad", color = Azul, fontSize = 13.sp)
  }

  internal val `lambda$389344891`: @Composable RowScope.() -> Unit = {
      Text("Ver ruta", color = Azul, fontSize = 13.sp)
  }

  internal val `lambda$32791844`: @Composable RowScope.() -> Unit = {
      Text("Reagendar", color = Azul, fontSize = 13.sp)
  }

  internal val `lambda$325481357`: @Composable RowScope.() -> Unit = {
      Text("Cancelar", color = Rojo, fontSize = 13.sp)
  }

  internal val `lambda$-1282830282`: @Composable RowScope.() -> Unit = {
      Text("Sí, cancelar", color = Rojo)
  }

  internal val `lambda$1606945336`: @Composable RowScope.() -> Unit = { Text("Volver") }

  internal val `lambda$873867197`: @Composable () -> Unit = { Text("Cancelar cita") }

  internal val `lambda$-514644710`: @Composable RowScope.() -> Unit = { Text("Reagendar") }

  internal val `lambda$1212500252`: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val `lambda$1696272289`: @Composable () -> Unit = { Text("Reagendar cita") }

  internal val `lambda$-1080383376`: @Composable RowScope.() -> Unit = { Text("Elegir fecha") }

  internal val `lambda$1971297041`: @Composable RowScope.() -> Unit = { Text("Cerrar") }

  internal val `lambda$-112753256`: @Composable () -> Unit = { Text("Trazabilidad de la cita") }

  internal val `lambda$-966044018`: @Composable RowScope.() -> Unit = { Text("Cerrar") }

  internal val `lambda$-1827330585`: @Composable () -> Unit = { Text("Historial de tratamientos") }

  internal val `lambda$-2084759048`: @Composable () -> Unit = {
      Icon(Icons.Filled.Close, "Cerrar", tint = Color.White)
  }

  internal val `lambda$1498764293`: @Composable () -> Unit = { Text("Hora") }

  internal val `lambda$-1845565892`: @Composable () -> Unit = { Text("Min") }

  internal val `lambda$-1888073630`: @Composable () -> Unit = { Text("Dirección del domicilio") }

  /**
   * softWrap = false with maxLines = 1 keeps the label on one line inside a narrow button. It
   * clips instead of growing the button's height.
   */
  internal val `lambda$-1919402082`: @Composable RowScope.() -> Unit = {
      Icon(Icons.Filled.MyLocation, null, Modifier.size(16.dp))
      Spacer(Modifier.width(6.dp))
      Text("Mi ubicación", fontSize = 12.sp, softWrap = false, maxLines = 1)
  }

  internal val `lambda$1470094293`: @Composable RowScope.() -> Unit = {
      Icon(Icons.Filled.LocationOn, null, Modifier.size(16.dp))
      Spacer(Modifier.width(6.dp))
      Text("Ver mapa", fontSize = 12.sp, softWrap = false, maxLines = 1)
  }

  internal val `lambda$1308301956`: @Composable RowScope.() -> Unit = { Text("Cancelar") }

  internal val `lambda$-1823311507`: @Composable RowScope.() -> Unit = {
      Text("Cerrar", color = Color.White)
  }

  internal val `lambda$-548204355`: @Composable RowScope.() -> Unit = { Text("Cerrar", color = Color.White) }

  internal val `lambda$-1988061473`: @Composable RowScope.() -> Unit = { Text("Centrar pin") }

  internal val `lambda$-175331747`: @Composable RowScope.() -> Unit = { Text("Usar este punto") }
}

package com.norrenix.app

// horario de atencion para las citas: de 08:00 a 18:00 en bloques de 60
// minutos.
object Horario {
    const val HORA_INICIO = 8
    const val HORA_FIN = 18
    /**
     * (18 - 8) * 60 / 60 gives 10 blocks per day.
     */
    const val DURACION_CITA_MINUTOS = 60
}

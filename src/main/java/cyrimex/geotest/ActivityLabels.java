/*
 * Turns a DetectedActivity type code into a Spanish label for display, with one fallback label for
 * any code the switch does not cover.
 */
package cyrimex.geotest;

import com.google.android.gms.location.DetectedActivity;

public class ActivityLabels {
    public static String typeLabel(int type) {

        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                return "Vehículo";
            case DetectedActivity.ON_BICYCLE:
                return "Bicicleta";
            case DetectedActivity.ON_FOOT:
                return "Caminando o corriendo";
            case DetectedActivity.STILL:
                return "Sin movimiento";
            case DetectedActivity.UNKNOWN:
                return "Desconocido";
            case DetectedActivity.TILTING:
                return "Inclinación brusca";
            case DetectedActivity.WALKING:
                return "Caminando";
            case DetectedActivity.RUNNING:
                return "Corriendo";
        }
        // Reached only for codes without a case above, since every case returns at once and none
        // falls through to the next.
        return "Tipo no idenficado";

    }
}

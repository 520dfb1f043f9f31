package caltavio.android.ui.adapter;

import android.view.View;

/**
 * Interfaz usada para notificar cuando se ha producido el evento de hacer click de un item.
 */
public interface ItemClickListener{
    
    /**
     * Este metodo es llamado cuando un item es clickeado
     * 
     * @param view View clickeada
     * @param position La posicion de la View en el Adapter
     */
    public void onClick(View view, int position);
    
}

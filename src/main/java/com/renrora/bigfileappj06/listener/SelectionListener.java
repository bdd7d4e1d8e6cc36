package com.renrora.bigfileappj06.listener;

public interface SelectionListener {
    public void onItemSelected(int position, String basePath);
}

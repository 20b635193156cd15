# Stand-in data for the vendor servers (not real data); '#' lines are dropped when served.
IN IN PU200,0; PD2600,0; PD2800,200; PD2800,5800; PD2600,6000; PD200,6000; PD0,5800; PD0,200; PD200,0; PU2000,5000; PD2400,5000; PD2400,5800; PD2000,5800; PD2000,5000; PU0,0; @;

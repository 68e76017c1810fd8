javascript:(function(){var v=document.querySelector('video');if(v){prompt('send_videotitle',document.title+','+location.href);prompt('send_url',(v.currentSrc||v.src)+','+location.href);}})()
